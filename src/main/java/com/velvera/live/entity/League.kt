package com.velvera.live.entity

/** A subscribed league with its coming matches; leagues are equal by id. */
data class League(var id: String? = null) {
    var name: String? = null
    var logo: String? = null
    var count: Int? = null
    var matches: List<Match>? = null
}
