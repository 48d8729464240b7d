package com.solrenor.lib.event

/** The chat room was joined. */
class ChatRoomJoinEvent
