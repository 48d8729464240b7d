/*
 * Shows the details of one chat partner and lets the user mute the chat, pin it, open a member
 * info dialog or delete the friend. The screen is filled from FIMManager's cached user, or a fetch
 * is requested when that user is missing or incomplete. An EventBus subscription, registered in
 * onCreate and removed in onDestroy, refreshes the header when matching user info arrives and
 * keeps the blacklist flag current. Any ChatEvent closes the screen.
 */
package com.solrenor.im.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.R
import com.solrenor.im.common.NAskDialog
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.entity.User
import com.solrenor.lib.event.ChatEvent
import com.solrenor.lib.event.JoinBlackListEvent
import com.solrenor.lib.event.UserInfoEvent
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.TimeUtil
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import kotlinx.android.synthetic.main.activity_chat_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatDetailActivity : BaseStatefulActivity<DefaultViewModel>() {

    /**
     * Read from the "groupID" extra and used as the conversation key for the mute and pin calls;
     * it is 0 when the extra is absent.
     */
    private val chatKey by lazy {
        intent.getLongExtra("groupID", 0)
    }
    /**
     * The partner's id, 0 when absent, which also filters incoming UserInfoEvents.
     */
    private val uid by lazy {
        intent.getLongExtra("uid", 0)
    }
    /**
     * Read in onCreate and kept up to date by JoinBlackListEvent, so the info dialog offers the
     * current state.
     */
    private var black = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // The switch toggles before its click listener runs, so isChecked already holds the new
        // state sent to FIMManager.
        findViewById<ListItem>(R.id.switchMessage).switchView.setOnClickListener {
            val isOpen = switchMessage.switchView.isChecked
            FIMManager.getInstance().setMuteNotifications(chatKey, isOpen)
        }
        findViewById<ListItem>(R.id.chatTop).switchView.setOnClickListener {
            FIMManager.getInstance().setChatTop(chatKey, chatTop.switchView.isChecked)
        }
        // Setting isChecked from code does not fire the click listeners above, so loading the
        // saved states writes nothing back.
        switchMessage.switchView.isChecked = FIMManager.getInstance().isMuteConversation(chatKey)
        chatTop.switchView.isChecked = FIMManager.getInstance().isChatTopConversation(chatKey)
        black = FIMManager.getInstance().isBlackUser(uid.toInt())
        titleBar.addIconMenu(R.mipmap.icon_info) {
            val user = FIMManager.getInstance().getUser(uid)
            user ?: return@addIconMenu
            // The dialog gets the inverse of black, so it is told the opposite of the current
            // blacklist state.
            MemberDetailDialog.show(it?.context, !black, MemberDetailCallback(this@ChatDetailActivity,user ))
        }
        // Registered before refresh, so a UserInfoEvent posted during that call already reaches
        // onEventUserInfo.
        EventBus.getDefault().register(this)
        refresh(FIMManager.getInstance().getUser(uid))
    }

    private fun refresh(user: User?) {
        // A null user or an fid of 0 counts as incomplete: only a fetch is requested, and the
        // views stay unchanged until onEventUserInfo calls refresh again.
        if (user == null || user.fid==0) {
            FIMManager.getInstance().getUserInfo("", uid.toInt(), 0, 0)
        } else {
            headImg.setIconUrl(user.headUrl)
            val nickName = FIMManager.getInstance().getUserName(user.id.toInt())
            if (TextUtils.isEmpty(nickName)) {
                gone(chat_group_name)
            } else {
                visible(chat_group_name)
                chat_group_name.text = nickName
            }
            chat_group_nick.text = user.nickName
            frId.text = getString(R.string.setID) + ":" + user.fid
            if (TextUtils.isEmpty(user.sign)) {
                frStatus.text = getString(R.string.signDefault)
            } else {
                frStatus.text = user.sign
            }
            headImg.showAnchor(user.userType==1)
            // A lastlogouttime of 0, or the current user's own id, gives the online title. A value
            // of -1 gives the userDetail text. Any other value is taken as seconds, so 90 becomes
            // 90000 ms before formatting.
            val title =
            if (user.lastlogouttime==0|| UserData.isMe(user.id)){
                getString(R.string.onlineStatus)
            }else{
                if (user.lastlogouttime==-1){
                    getString(R.string.userDetail)
                }else {
                    val lastime = TimeUtil.format(user.lastlogouttime.toLong() * 1000)
                    getString(R.string.offlineStatus) + lastime + getString(R.string.online)
                }
            }
            setTitle(title)
            titleBar.tvTitle.setTextColor(ColorUtils.getColor(R.color.darkColor))
            titleBar.tvTitle.textSize = 14f
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Nothing is deleted until the positive button is pressed; the negative button only closes the
     * prompt.
     */
    internal fun delFriend(uid: Long) {
        val title = getString(R.string.ask_title_unsubscribe_anchor)
        val content = getString(R.string.ask_content_delete_friend)
        NAskDialog.show(this, title, content, object : NAskDialog.Callback {
            override fun onPositive() {
                confirmDelFriend(uid)
            }

            override fun onNegative() {

            }
        })
    }

    private fun confirmDelFriend(uid: Long) {
        FIMManager.getInstance().deleteFriend(uid.toInt())
        // The screen closes right after the delete request, without waiting for its outcome.
        finish()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBlackListChange(event: JoinBlackListEvent) {
        // Stored so that the next time the info dialog opens, it reflects this change.
        black = event.isBlack
        if (event.isBlack) {
            ToastUtil.toastShortMessage(R.string.joinBlack)
        } else {
            ToastUtil.toastShortMessage(R.string.dissmissBlack)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUserInfo(event: UserInfoEvent) {
        if (event.user.id == uid) {
            refresh(event.user)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatEvent(event: ChatEvent) {
        finish()
    }

    companion object {
        /**
         * The extra keys must match the ones read by chatKey and uid.
         */
        fun start(context: Context, chatKey: Long, uid: Long) {
            val intent = Intent(context, ChatDetailActivity::class.java)
            intent.putExtra("groupID", chatKey)
            intent.putExtra("uid", uid)
            context.startActivity(intent)
        }
    }

}
