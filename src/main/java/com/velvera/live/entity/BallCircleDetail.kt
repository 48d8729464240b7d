/*
 * Gson-mapped payload for a circle detail screen, holding a count plus optional post, banner and
 * hot lists.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName
import com.velvera.live.widget.BallHot

class BallCircleDetail {
    companion object {
        const val BALL_CIRCLE_DETAIL_CODE = 1348034779
    }
    var total = 0
    /**
     * All three lists stay null when their keys are missing from the JSON, so callers must
     * null-check them.
     */
    @SerializedName("list") var list: List<BallCircle>? = null
    @SerializedName("banner_list") var banner_list: List<BallBanner>? = null
    @SerializedName("hot_list") var hot_list: List<BallHot>? = null
}
