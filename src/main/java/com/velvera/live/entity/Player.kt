/*
 * Gson maps the JSON keys team_id and name_zh to the fields teamId and nameZh.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** A player of a league. */
class Player {
    var id: String? = null
    @SerializedName("team_id")
    var teamId: String? = null
    @SerializedName("name_zh")
    var nameZh: String? = null
    var logo: String? = null
}
