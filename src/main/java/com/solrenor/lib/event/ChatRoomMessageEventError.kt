package com.solrenor.lib.event

/** Sending to a chat room failed with this result code. */
class ChatRoomMessageEventError(val result: Int)
