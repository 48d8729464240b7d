package com.velvera.live.entity

/** Live data of a football match. */
class MatchDetail {
    var status: Int = 0
    var show_time: String? = null
    var matchScore: String? = null
    var stats: List<Stat>? = null
    var textLive: List<Any>? = null
    var incidents: List<Any>? = null

    /**
     * Stats by type: 2 corners, 3 yellow cards, 4 red cards, 21 shots on target, 22 shots off
     * target, 23 attacks, 24 dangerous attacks, 25 possession.
     */
    val statMap: Map<Int, Stat?> get() = stats?.associateBy { it.type } ?: emptyMap()

    class Stat {
        var type: Int = 0
        var home: Int? = null
        var away: Int? = null
    }
}
