package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** A country of an area of the league library. */
class Country {
    var id: String? = null
    @SerializedName("name_zh")
    var nameZh: String? = null
    var logo: String? = null
}
