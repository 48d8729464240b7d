/*
 * Holds one Gson-mapped news item, and its jump method picks the screen a tap opens by jumpType: 1
 * opens jumpUrl in a web page, 2 opens a room by jumpRoomId, 3 opens a room by event id, and 99
 * opens the detail screen.
 */
package com.velvera.live.entity

import android.content.Context
import com.solrenor.lib.activity.WebActivity
import com.google.gson.annotations.SerializedName
import com.velvera.base.util.toInt
import com.velvera.live.main.home.news.NewsDetailActivity
import com.velvera.live.room.RoomActivity

class News {
    /**
     * jumpType : 跳转类型 1 连接 2房间 3事件 99 新闻
     */
    var id: Int = 0
    /**
     * Starts at 1 and is passed on as the match type when jumpType is 3.
     */
    @SerializedName("type_id")
    var type: Int? = 1
    var title: String? = null
    var updateTime: String? = null
    @SerializedName("jump_type")
    var jumpType: Int = 0

    var status: Int = 0
    var new_content: NewContent? = null

    var sort: Int = 0

    @SerializedName("jump_url")
    var jumpUrl: String? = null

    @SerializedName("jump_room_id")
    var jumpRoomId: String? = null

    @SerializedName("jump_event_id")
    var jumpEventId: String? = null
    /**
     * Payload used only for jumpType 99, forwarded field by field to the news detail screen.
     */
    class NewContent {
        var title: String = ""
        var content: String = ""
        var id: String = ""
    }

    fun jump(context: Context) {
        // Any other jumpType, including the default 0, does nothing.
        when (jumpType) {
            1 -> WebActivity.start(context, jumpUrl, true)
            2 -> RoomActivity.start(context, jumpRoomId.toInt())
            // Event jumps pass the type_id value on as the match type.
            3 -> RoomActivity.start(context, matchId = jumpEventId, matchType = type)
            // A null new_content passes null for id, title and content.
            99 -> NewsDetailActivity.start(context,
                new_content?.id,
                new_content?.title,
                new_content?.content)
        }
    }
}
