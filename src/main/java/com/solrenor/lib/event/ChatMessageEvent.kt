package com.solrenor.lib.event

/** Open the message list. */
class ChatMessageEvent
