package com.solrenor.lib.event

/** Scroll the message list to the next unread conversation. */
class MessagePointEvent {
    companion object {
        /** the row the last scroll went to */
        @JvmField
        var point = 0
    }
}
