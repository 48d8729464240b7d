package com.solrenor.lib.event

import com.solrenor.lib.entity.Conversation

/** A conversation changed. */
class ConversionChangeEvent(val conversation: Conversation)
