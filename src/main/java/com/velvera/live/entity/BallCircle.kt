package com.velvera.live.entity

/** A ball circle post. */
class BallCircle {
    var content: String? = null
    var name: String? = null
    var title: String? = null
    var cover: String? = null
    var imgs: List<String> = ArrayList()
    var time: String? = null
    var tag: String? = null
    var comment_num: String? = null
    var likes: Int = 0
    /** 1 when the user liked it */
    var is_zan: Int = 0
}
