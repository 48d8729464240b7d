package com.velvera.im.message

/** A notice of a chat room. */
class GroupNotice {
    /** A gift sent in the room. */
    class GiftNotice
}
