package com.solrenor.lib.event

import com.solrenor.lib.entity.Message

/** A message arrived. */
class MessageEvent(val message: Message)
