package com.solrenor.lib.event

/** Select every conversation, or none. */
class MessageSelectAll private constructor(val isAll: Boolean) {
    companion object {
        @JvmStatic
        fun getInstance(isAll: Boolean) = MessageSelectAll(isAll)
    }
}
