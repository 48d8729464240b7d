package com.solrenor.lib.event

import com.solrenor.lib.entity.Message

/** The history of a chat room arrived. */
class ChatRoomHistoryMsgEvent(val messageList: List<Message>)
