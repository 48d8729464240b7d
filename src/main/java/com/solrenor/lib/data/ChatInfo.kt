package com.solrenor.lib.data

/** The chat on screen: styleModel 1 is the dark look. */
class ChatInfo {
    var chatId: Long = 0
    var styleModel: Int = 0
    var isGroup: Boolean = false
    var isChatRoom: Boolean = false
}
