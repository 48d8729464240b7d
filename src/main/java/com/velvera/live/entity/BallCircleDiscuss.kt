package com.velvera.live.entity

/** A comment on a ball circle post. */
class BallCircleDiscuss {
    var comment_id: Int = 0
    var nickname: String? = null
    var portrait: String? = null
    var content: String? = null
    var time: String? = null
    var zan: Int = 0
    /** 1 when the user liked it */
    var is_zan: Int = 0
}
