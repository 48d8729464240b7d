package com.solrenor.lib.data

import com.solrenor.lib.entity.Message

/** The payload of a reply: the text and the quoted message. */
class MessageReply {
    var content: String? = null
    var message: Message? = null
}
