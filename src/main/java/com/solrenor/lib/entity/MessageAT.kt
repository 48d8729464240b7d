package com.solrenor.lib.entity

/** The payload of a text message with @ mentions. */
class MessageAT {
    var content: String? = null
}
