/*
 * Gson-mapped basketball statistics that hold per-player and per-team lists, each null when
 * absent.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

class BasketballStat {
    companion object {
        const val BASKETBALL_STAT_CODE = 446124182
    }

    @SerializedName("player_stats")
    var playerStats: List<PlayerStat>? = null
    @SerializedName("team_stats")
    var teamStats: List<TeamStat>? = null
}
