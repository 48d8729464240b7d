package com.solrenor.lib.data

/** An ad in a chat room: adType 1 a chat row, 2 an image over the room shown for time seconds. */
class MessageAd {
    var adType: Int = 0
    var title: String? = null
    var content: String? = null
    var img: String = ""
    var url: String? = null
    var time: Int = 0
    var dao: Int = 0
}
