package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/** One line of a room's ad panel. */
class RoomAdText {
    var content: String? = null
    var url: String = ""
    /** the user a chat card opens; 0 or less shows no card */
    var uid: Int? = 0

    @SerializedName("is_copy")
    var copyFlag: Int = 0

    /** 1 shows the copy button */
    fun is_copy(): Int = copyFlag
}
