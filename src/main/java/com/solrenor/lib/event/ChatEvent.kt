package com.solrenor.lib.event

/** The chat was left or removed: its detail screen closes. */
class ChatEvent
