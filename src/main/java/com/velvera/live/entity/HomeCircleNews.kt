/*
 * Gson-mapped home circle payload made up of one News2 list object, a number and a hot list.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName
import com.velvera.live.widget.BallHot

class HomeCircleNews {
    companion object {
        const val HOME_CIRCLE_NEWS_CODE = 2031638219
    }
    
    @SerializedName("list")
    val list: News2? = null
    
    /**
     * The JSON key "status" fills total.
     */
    @SerializedName("status")
    var total = 0
    
    /**
     * hot_list starts as an empty list.
     */
    @SerializedName("hot_list")
    var hot_list: List<BallHot> = ArrayList()
}
