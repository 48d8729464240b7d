/*
 * Gson-mapped broadcaster profile for messaging screens with a live check. A view extension styles
 * a follow button from a plain boolean, not from the global follow list.
 */
package com.velvera.live.entity

import android.view.View
import android.widget.TextView
import com.google.gson.annotations.SerializedName
import com.velvera.base.util.getColor
import com.velvera.live.R

class IMAnchor {
    companion object {
        const val IM_ANCHOR_CODE = 1951422824
        /**
         * 是否关注
         */
        fun View.isFocus(
            isFollow: Boolean
        ) {
            // Views that are not a TextView are left unchanged. isFollow true shows the
            // unsubscribe text and grey style, and false shows the subscribe style.
            if (this is TextView) {
                if (isFollow) {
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

    var id: String? = null
    var nickname: String? = null
    var portrait: String? = null
    /**
     * desc defaults to an empty string and not null.
     */
    var desc: String = ""

    var heat = 0
    var free_id = 0
    var free_fid = 0
    /**
     * Follow state is stored as an Int here. Callers convert it before passing a Boolean to
     * isFocus.
     */
    var is_follow = 0

    // 房间开播状态
    @SerializedName("live_status")
    var liveStatus = 0

    // 0-表示非开播状态
    @SerializedName("push_status")
    var pushStatus = 0

    /**
     * This returns true only when both the live flag and the push flag are 1.
     */
    fun living(): Boolean {
        return liveStatus == 1 && pushStatus == 1
    }
}
