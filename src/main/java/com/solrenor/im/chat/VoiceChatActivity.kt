/*
 * Shows who is being called and records the call when this user hangs up. start puts four extras,
 * but only otherUid and chatId are read here; startType and token go unread. The header comes from
 * FIMManager's cached user or from a later UserInfoEvent. Hanging up sends a call message to
 * chatId and closes the screen.
 */
package com.solrenor.im.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.gson.JsonObject
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.UserInfoEvent
import com.solrenor.lib.ui.adapter.MessageListAdapter
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.solrenor.lib.utils.MessageInfoUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The voice call screen: the other user while the call rings. The app has no audio engine for the
 * token's channel, so the line never connects; hanging up records the unanswered call in the chat
 * (duration 0, ended by this user).
 */
class VoiceChatActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        /**
         * otherUid is the user shown; chatId is the conversation that receives the call record.
         */
        fun start(ctx: Context, otherUid: Long, startType: Int, token: String, chatId: Long) {
            ctx.startActivity(Intent(ctx, VoiceChatActivity::class.java)
                .putExtra("otherUid", otherUid)
                .putExtra("startType", startType)
                .putExtra("token", token)
                .putExtra("chatId", chatId))
        }
    }

    private val otherUid by lazy { intent.getLongExtra("otherUid", 0) }
    private val chatId by lazy { intent.getLongExtra("chatId", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar.hide()
        setContentView(R.layout.activity_voice_chat)
        findViewById<TextView>(R.id.tvStatus).setText(R.string.im_calling)
        findViewById<TextView>(R.id.btnHangUp).setOnClickListener { hangUp() }
        // Registered before the user request below, so an answer event for it is not missed.
        EventBus.getDefault().register(this)
        // A cached user fills the header at once through the same handler. Otherwise getUserInfo
        // is asked, and a later UserInfoEvent for this uid fills it.
        FIMManager.getInstance().getUser(otherUid)?.let { onEventUserInfo(UserInfoEvent(it)) }
            ?: FIMManager.getInstance().getUserInfo("", otherUid.toInt(), 0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUserInfo(event: UserInfoEvent) {
        // Events for other users are ignored; without the extra, otherUid is 0.
        if (event.user.id != otherUid) return
        findViewById<UserIconView>(R.id.headerView).setIconUrl(event.user.headUrl)
        findViewById<TextView>(R.id.userName).text = event.user.nickName
    }

    private fun hangUp() {
        // Gives the payload {"duration":0,"operuid":<own uid>}, sent as a MSG_TYPE_CALL message.
        val record = JsonObject().apply {
            addProperty("duration", 0)
            addProperty("operuid", UserData.uid)
        }
        FIMManager.getInstance().sendMessage(MessageInfoUtil.buildMessage(MessageListAdapter.MSG_TYPE_CALL, record.toString(), chatId))
        // Closes without waiting for the send result.
        finish()
    }
}
