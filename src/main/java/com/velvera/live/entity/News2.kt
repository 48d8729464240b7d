/*
 * Models one page of an article list: paging counters wrap a list of entries, and each entry
 * carries its text, media URLs, engagement counts, status strings and an optional author record.
 */
package com.velvera.live.entity

class News2 {

    /**
     * All four paging counters start at 0 until filled.
     */
    var totalCount: Int = 0
    var pageSize: Int = 0
    var totalPage: Int = 0
    var pageNum: Int = 0
    /**
     * Initialized to an empty list, so a fresh instance iterates no entries instead of holding
     * null.
     */
    var list: ArrayList<ListBean> = arrayListOf()

    class ListBean {

        var id: String? = null
        var userId: String? = null
        var title: String? = null
        var keywords: String? = null
        var categoryId: String? = null
        // Typed Any?, so any JSON shape is kept as is and a reader must check the runtime type
        // before using it.
        var labels: Any? = null
        var content: String? = null
        var newsImgs: Any? = null
        var isTop: String? = null
        var pageViews: Int = 0
        var likeCount: Int = 0
        var commentCount: Int = 0
        var imgUrl: String? = null
        var coverPicture: String? = null
        var coverPictureHd: String? = null
        var user: UserBean? = null
        var mediaType: Int = 0
        var preview: String? = null
        // Unlike most text fields here, status and showType are non-null and default to an empty
        // string.
        var status: String = ""
        var publishedAt: Int = 0
        var playUrl: String? = null
        var webShareUrl: String? = null
        var showType: String = ""
        var commentStatus: Int = 0
        var isEditor: Int = 0
        var createdDate: String? = null
        var nickName: Any? = null
        var labelList: Any? = null
        var isIsLike: Boolean = false
        var appShowType: Any? = null
        var reviewStatus: Int = 0
        var labelArticleVOS: Any? = null
        var labelArticleDTOS: Any? = null
        var listImgUrl: String? = null

        // Optional author of an entry; every field after personalDesc is Any? with no fixed type.
        class UserBean {

            var id: String? = null
            var mobile: String? = null
            var createTime: String? = null
            var nickname: String? = null
            var headImgUrl: String? = null
            var area: String? = null
            var sex: Int = 0
            var personalDesc: String? = null
            var focusCount: Any? = null
            var followerCount: Any? = null
            var favoriteCount: Any? = null
            var footprintCount: Any? = null
            var commentCount: Any? = null
            var articleCount: Any? = null
            var videoCount: Any? = null
            var dynamicCount: Any? = null
            var attentionStatus: Any? = null
            var isAnchor: Any? = null
            var isEditor: Any? = null
        }
    }
}
