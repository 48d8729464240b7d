package com.solrenor.lib.event

/** Whether every conversation of the list in edit mode is selected. */
class MessageNoAll private constructor(val isAll: Boolean) {
    companion object {
        @JvmStatic
        fun getInstance(isAll: Boolean) = MessageNoAll(isAll)
    }
}
