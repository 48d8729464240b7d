package com.solrenor.lib.data

/** An emoji; filter is its "[xx]" token in the text. */
class Emoji {
    var filter: String = ""
}
