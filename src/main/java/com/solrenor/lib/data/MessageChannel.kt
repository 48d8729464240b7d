package com.solrenor.lib.data

/** The payload of a text meant only for the clients of the listed channels. */
class MessageChannel {
    var channel: List<Int> = ArrayList()
    var content: String? = null
}
