package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** A competition (league or cup) of the league library and the match filter. */
class Competition {
    var id: String? = null
    @SerializedName("name_zh")
    var nameZh: String? = null
    var logo: String? = null
    /** 1 football, 2 basketball */
    var type: Int = 0
}
