package com.solrenor.lib.data

/** The record of a voice call: duration 0 not connected, 1 busy, else seconds. */
class MessageVoice {
    @JvmField
    var duration: Int = 0
    /** the user who ended it */
    var operuid: Long = 0
}
