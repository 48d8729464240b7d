package com.velvera.live.event

/** A danmu typed on the player, to be sent to the room's chat. */
class DanmuEvent {
    var content: String? = null
}
