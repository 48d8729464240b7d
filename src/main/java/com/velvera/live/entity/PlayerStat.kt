package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** A player's row of a basketball league's statistics: the value of the chosen statistic. */
class PlayerStat {
    @SerializedName("player_id")
    var playerId: String? = null
    @SerializedName("team_id")
    var teamId: String? = null
    var value: String? = null
}
