/*
 * Carries marquee text, a private banner, room ad entries, a chat URL and auto-send data parsed by
 * Gson. The empty-string and empty-list defaults stay in place when the JSON omits a key.
 */
package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

class MarqueeText {
    @SerializedName("pmd_content")
    var pmd_content = ""

    @SerializedName("pmd_url")
    var pmd_url = ""

    var private_img = ""

    var private_title = ""
    var private_info = ""

    var private_url = ""
    var private_status = 0


    var room_ad_title = ""

    var room_ad_time = ""

    var room_ad_data: List<RoomAdText> = ArrayList()

    var room_ad_status = 0


    var chat_url = ""


    @SerializedName("automatically_send_data")
    var automaticallyData: List<AutomaticallyData> = ArrayList()

}
