package com.velvera.live.event

import com.solrenor.lib.entity.Message

/** A private message shown over the room was tapped. */
class FadeInMessageEvent(val message: Message)
