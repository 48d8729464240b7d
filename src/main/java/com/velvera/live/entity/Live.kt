/*
 * Holds one live-room record parsed by Gson, with most fields bound to snake_case JSON keys
 * through SerializedName. living() combines liveType, liveStatus and pushStatus with the companion
 * constants to decide whether the room is on air. recommend is kept out of JSON by @Transient.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

class Live {
    @SerializedName("user_id")
    var userId: Long = 0

    /**
     * Without SerializedName, Gson matches the field name exactly, so nickName and nickname read
     * two distinct JSON keys.
     */
    var nickName: String? = null

    var nickname: String? = null

    @SerializedName("room_id")
    var roomId: Int? = null

    var portrait: String? = null

    @SerializedName("room_cover")
    var cover: String? = null

    @SerializedName("room_title")
    var title: String? = null

    var heat: Long = 0

    @SerializedName("live_status")
    var liveStatus: Int = 0

    @SerializedName("match_id")
    var matchId: String? = null
    @SerializedName("live_id")
    var live_id: String? = null

    @SerializedName("screen_shots")
    var screenShots: String? = null

    @SerializedName("push_status")
    var pushStatus: Int = 0//上播状态，1：上播；0：下播

    @SerializedName("play_time")
    var playTime: Long = 0

    @SerializedName("live_url")
    var liveUrl: String? = null

    @SerializedName("live_type")
    var liveType: Int = 0

    @SerializedName("match_type")
    var matchType: Int = 0

    @SerializedName("fans_number")
    var fansNumber: Int = 0

    @SerializedName("short_name_zh")
    var short_name_zh: String = ""

    @SerializedName("is_hot")
    var isHot: Int = 0//热门标志，1:热门主播；0：非热门主播

    @SerializedName("groupId")
    var groupId: String? = null

    @SerializedName("live_url_data")
    var liveUrlData: String? = null

    @SerializedName("tag")
    var tag: String? = null

    @SerializedName("tag2")
    var tag2: String? = null

    /**
     * Anchor rooms need both liveStatus and pushStatus equal to STATUS_LIVE, while robot and
     * custom rooms check only pushStatus; playback and unknown types are never live. Example:
     * liveType 1, liveStatus 1, pushStatus 0 gives false, while liveType 2 with pushStatus 1 gives
     * true.
     */
    fun living(): Boolean {
        return when (liveType) {
            TYPE_ANCHOR -> {
                liveStatus == STATUS_LIVE && pushStatus == STATUS_LIVE
            }
            TYPE_ROBOT, TYPE_CUSTOM -> {
                pushStatus == STATUS_LIVE
            }
            else -> {
                false
            }
        }
    }

    /**
     * Gson skips transient JVM fields by default, so this flag is only set in app code and never
     * read from JSON.
     */
    @Transient
    var recommend: Boolean = false

    companion object {

        const val STATUS_LIVE = 1//直播中

        const val STATUS_REST = 2//休息


        const val TYPE_ANCHOR = 1//主播

        const val TYPE_ROBOT = 2//机器人

        /**
         * 自定义直播
         */
        const val TYPE_CUSTOM = 3

        const val TYPE_PLAYBACK = 4//回放
    }

    @SerializedName("live_url_list")
    var live_url_list:List<String> = ArrayList()
}
