package com.velvera.im.message

/** A notice of a chat room. */
class GroupNotice {
    /** A gift sent in the room. */
    class GiftNotice {
        var nickname: String? = null
        var giftName: String? = null
        var giftIcon: String? = null
        var count: Int = 1
    }
}
