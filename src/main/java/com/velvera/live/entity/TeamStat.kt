package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** A team's row of a basketball league's statistics: the value of the chosen statistic. */
class TeamStat {
    @SerializedName("team_id")
    var teamId: String? = null
    var value: String? = null
}
