/*
 * Gson-mapped data for a broadcaster and their room, with a check for whether they are live. A
 * view extension styles a subscribe button from the global follow list.
 */
package com.velvera.live.entity

import android.view.View
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import com.velvera.base.util.getColor
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel

class Anchor {
    @SerializedName("user_id")
    var userId: String? = null

    /**
     * Gson writes the backing field directly, so a room id of "0" is stored as is. Kotlin callers
     * read it as null, meaning there is no room.
     */
    @SerializedName("room_id")
    var roomId: String? = null
        get() = if (field == "0") null else field
    // 房间开播状态
    @SerializedName("live_status")
    var liveStatus = 0
    // 0-表示非开播状态
    @SerializedName("push_status")
    var pushStatus = 0
    /**
     * Both flags must equal 1. For example, liveStatus 1 with pushStatus 0 returns false.
     */
    fun living(): Boolean {
        return liveStatus == 1 && pushStatus == 1
    }

    var portrait: String? = null
    var nickName: String? = null
    var nickname: String? = null
    var heat: Long = 0
    var free_id = 0
    var free_fid = 0

    companion object {
        /**
         * This does nothing unless the view is a TextView. Otherwise it looks up userId in
         * GlobalViewModel.isStar and picks the unsubscribe style for a followed user or the
         * subscribe style for anyone else.
         */
        fun View.isAnchorStar(
            userId: String?
        ) {
            if (this is TextView) {
                if (GlobalViewModel.isStar(userId)) {
                    setText(R.string.unsubscribe)
                    setTextColor(getColor(R.color._878787))
                    setBackgroundResource(R.drawable.shape_rect_stroke_e2e2e2_2px_radius_10dp)
                } else {
                    setText(R.string.subscribe)
                    setTextColor(getColor(R.color.anchor_star))
                    setBackgroundResource(R.drawable.shape_anchor_star)
                }
            }
        }
    }
}
