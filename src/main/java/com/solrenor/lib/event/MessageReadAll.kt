package com.solrenor.lib.event

/** Mark the selected conversations read. */
class MessageReadAll private constructor() {
    companion object {
        @JvmStatic
        fun getInstance() = MessageReadAll()
    }
}
