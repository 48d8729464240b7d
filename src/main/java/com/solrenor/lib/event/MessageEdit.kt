package com.solrenor.lib.event

/** The message list enters or leaves edit mode. */
class MessageEdit private constructor(val isEdit: Boolean) {
    companion object {
        @JvmStatic
        fun getInstance(isEdit: Boolean) = MessageEdit(isEdit)
    }
}
