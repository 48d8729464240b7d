package com.solrenor.lib.event

import com.solrenor.lib.data.MessageAd

/** An ad pushed to a chat room. */
class AdMessageEvent(val roomKey: Int, val messageAd: MessageAd)
