package com.solrenor.lib.entity

/** A one-to-one or group conversation. */
class Conversation {
    var id: Long = 0
    var conversationName: String = ""
    var unreadCount: Int = 0
    var isChatTop: Boolean = false
    var isMute: Boolean = false
}
