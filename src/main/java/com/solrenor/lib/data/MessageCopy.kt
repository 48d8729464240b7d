package com.solrenor.lib.data

/** The payload of a message whose id can be copied. */
class MessageCopy {
    @JvmField
    var id: String? = null
    var content: String? = null
}
