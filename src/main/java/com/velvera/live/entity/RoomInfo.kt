/*
 * A plain data holder filled from JSON. It carries the room, its anchor's profile and stream
 * fields, then the match the room shows together with its teams. It has no logic, so nothing in it
 * checks liveStatus or pushStatus.
 */
package com.velvera.live.entity

/**
 * An anchor's room. It is live only when both liveStatus and pushStatus are 1.
 */
class RoomInfo {
    var roomId: String? = null
    var roomTitle: String? = null
    var roomCover: String? = null
    var groupId: String? = null
    var userId: Long = 0
    var free_id: Long = 0
    var freeIdList: List<Long>? = null
    var nickname: String? = null
    var portrait: String? = null
    var desc: String? = null
    var fansNumber: Int = 0
    var heat: Int = 0
    var liveStatus: Int = 0
    var pushStatus: Int = 0
    var liveTrailer: String? = null
    var liveUrl: String? = null
    var live_url_data: String? = null
    /**
     * Starts as an empty list rather than null, unless the JSON sets it.
     */
    var live_url_list: List<String> = ArrayList()
    var copyContent: String? = null
    var marqueeText: MarqueeText? = null

    var matchId: String? = null
    var matchType: Int? = null
    var competitionId: String? = null
    var homeId: String? = null
    var homeName: String? = null
    var homeLogo: String? = null
    var awayId: String? = null
    var awayName: String? = null
    var awayLogo: String? = null
}
