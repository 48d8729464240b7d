/*
 * A promotional banner parsed by Gson whose jump() opens a destination based on jumpType. It can
 * open a URL, a room, a support chat, a web page or a verification screen, or it can post an
 * EventBus event for tab navigation.
 */
package com.velvera.live.entity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.activity.WebActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.MainTabEvent
import com.google.gson.annotations.SerializedName
import com.velvera.base.util.getString
import com.velvera.base.util.toInt
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.WebUtil
import com.velvera.live.event.TabMatchTypeEvent
import com.velvera.live.main.mine.verify.AnchorVerifyActivity
import com.velvera.live.room.RoomActivity
import org.greenrobot.eventbus.EventBus

class Banner {
    var id: Long = 0

    /**
     * Banner文字
     */
    @SerializedName("banner_title")
    var title: String? = null

    /**
     * 图片
     */
    var cover: String? = null

    var sort: Int = 0

    var status: Int = 0

    /**
     * 更新时间
     */
    var updateTime: String? = null

    @SerializedName("jump_type")
    var jumpType: Int = 0

    @SerializedName("jump_url")
    var jumpUrl: String? = null

    @SerializedName("jump_room_id")
    var jumpRoomId: String? = null

    @SerializedName("jump_event_id")
    var jumpEventId: String? = null

    @SerializedName("type_id")
    var type: Int? = 1

    var color: String? = null

    var cover_app: String? = null

    /**
     * Each jumpType constant picks one branch, and only the fields that branch reads matter. For
     * example, JUMP_TYPE_ANCHOR uses only jumpRoomId, while JUMP_TYPE_H5 uses only jumpUrl.
     */
    fun jump(
        context: Context,
    ) {
        when (jumpType) {
            JUMP_TYPE_H5 -> openUrl(context, jumpUrl)

            // The room id string is converted through the project's toInt extension before the
            // room is started.
            JUMP_TYPE_ANCHOR -> RoomActivity.start(
                context,
                jumpRoomId.toInt()
            )

            // This opens the room by event id and type, with the first two room arguments left
            // null.
            JUMP_TYPE_MATCH -> RoomActivity.start(
                context,
                null,
                null,
                jumpEventId,
                type
            )

            // type is forced non-null here. It defaults to 1, but a JSON null for type_id would
            // throw at this point.
            JUMP_TYPE_SERVICE -> ChatActivity.chat(
                context, FUIKit.createChatKey(type!!.toLong(), UserData.getUid()),
                getString(R.string.service), false, true
            )

            JUMP_TYPE_INVITE -> WebActivity.start(
                context, WebUtil.getUrl("invitef")
            )

            JUMP_TYPE_ACTIVITY -> WebActivity.start(
                context, WebUtil.getUrl("activity")
            )

            JUMP_TYPE_ANCHOR_VERIFY -> AnchorVerifyActivity.start(context)

            // The tab index comes from jumpEventId; when that is null, nothing is posted.
            JUMP_TYPE_TAB_INDEX -> jumpEventId?.let {
                EventBus.getDefault().post(TabMatchTypeEvent(it.toInt()))
            }

            // The schedule jump switches the main tab by posting index 1. The context argument is
            // not used.
            JUMP_TYPE_SCHEDULE -> EventBus.getDefault()
                .post(MainTabEvent(1))

            // The URL is resolved through WebUtil.getWebUrl first and then handed to the system
            // browser.
            JUMP_TYPE_BROWSER -> openUrl(
                context,
                WebUtil.getWebUrl(jumpUrl)
            )

            // Unlike JUMP_TYPE_BROWSER, this resolved URL opens inside WebActivity and not an
            // external app.
            JUMP_TYPE_WEB -> WebActivity.start(
                context, WebUtil.getWebUrl(
                    jumpUrl
                )
            )
            else -> {}
        }
    }

    /**
     * A null or empty url returns without starting an activity or logging anything. Action 23 is
     * logged only after startActivity returns, so the log is skipped if no app can handle the
     * intent and startActivity throws.
     */
    private fun openUrl(
        context: Context,
        url: String?
    ) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        context.startActivity(intent)
        GlobalViewModel.logAction(23)
    }

    /**
     * These values must match the jump_type integers the server sends.
     */
    companion object {
        const val JUMP_TYPE_H5 = 1 // H5
        const val JUMP_TYPE_ANCHOR = 2 // 开播
        const val JUMP_TYPE_MATCH = 3
        const val JUMP_TYPE_ANCHOR_VERIFY = 4 // 认证类
        const val JUMP_TYPE_SERVICE = 5 // 在线客服
        const val JUMP_TYPE_INVITE = 6 // 邀请有赏
        const val JUMP_TYPE_ACTIVITY = 7 // 优惠活动
        const val JUMP_TYPE_TAB_INDEX = 8 // Tab赛事
        const val JUMP_TYPE_SCHEDULE = 9
        const val JUMP_TYPE_BROWSER = 10 // 浏览器
        const val JUMP_TYPE_WEB = 11
        const val JUMP_TYPE_NEWS = 99
    }
}
