package com.velvera.live.entity

/** A message the room's private chat sends by itself. */
class AutomaticallyData {
    var content: String? = null
}
