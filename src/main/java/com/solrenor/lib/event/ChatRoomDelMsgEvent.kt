package com.solrenor.lib.event

/** A chat room message was withdrawn. */
class ChatRoomDelMsgEvent(val msgNo: Int)
