package com.solrenor.lib.data

/** The payload of a card message: a user's card. */
class MessageCard {
    var fid: Int = 0
    var nickname: String? = null
    var headurl: String? = null
}
