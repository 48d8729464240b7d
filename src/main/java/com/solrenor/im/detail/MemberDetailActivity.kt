/*
 * Shows the user from FIMManager's cache when the cached entry for the uid has a nonzero fid;
 * otherwise it calls getUserInfo and waits for the matching UserInfoEvent. show fills every view
 * and stores the user, which the chat and friend-request buttons need; until then both buttons do
 * nothing. displayName is open, so subclasses can change how names appear.
 */
package com.solrenor.im.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.solrenor.R
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.data.UserData
import com.solrenor.lib.entity.User
import com.solrenor.lib.event.UserInfoEvent
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A user's profile, found by uid or else by ID (fid): avatar, name, ID, signature, when last
 * online; a message button, and a friend request (with extra as its reason) to non-friends.
 */
open class MemberDetailActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(ctx: Context, uid: Long, fid: Long, extra: String) {
            ctx.startActivity(Intent(ctx, MemberDetailActivity::class.java)
                .putExtra("uid", uid).putExtra("fid", fid).putExtra("extra", extra))
        }
    }

    /**
     * A value of 0 from either extra means no id was given; uid is used whenever it is nonzero.
     */
    protected val uid by lazy { intent.getLongExtra("uid", 0) }
    private val fid by lazy { intent.getLongExtra("fid", 0) }
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_detail)
        setTitle(R.string.userDetail)
        // Registered before the lookup below is requested, so its reply event has a subscriber.
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.btnChat).setOnClickListener {
            user?.let { ChatActivity.chat(this, FUIKit.createChatKey(it.id, UserData.uid), displayName(it)) }
        }
        findViewById<View>(R.id.btnAdd).setOnClickListener { apply() }
        val cached = if (uid != 0L) FIMManager.getInstance().getUser(uid) else null
        if (cached != null && cached.fid != 0) {
            show(cached)
        } else {
            // With no uid, the lookup goes by the fid as text: e.g. uid 0 and fid 5678 ask for
            // "5678". With a uid, the text is empty and the uid is passed instead.
            FIMManager.getInstance().getUserInfo(if (uid == 0L) fid.toString() else "", uid.toInt(), 0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventUserInfo(event: UserInfoEvent) {
        // Matches the reply to this page by uid when one was given, else by fid, so events about
        // other users are ignored.
        if (if (uid != 0L) event.user.id == uid else event.user.fid.toLong() == fid) show(event.user)
    }

    /**
     * Used both for the name view and for the chat title.
     */
    protected open fun displayName(user: User): String =
        FIMManager.getInstance().getUserName(user.id.toInt())?.takeIf { it.isNotBlank() } ?: user.nickName

    private fun show(user: User) {
        this.user = user
        findViewById<UserIconView>(R.id.headerView).apply {
            setIconUrl(user.headUrl)
            // The anchor badge shows only for userType 1.
            showAnchor(user.userType == 1)
        }
        findViewById<TextView>(R.id.userName).text = displayName(user)
        findViewById<TextView>(R.id.fidText).text = getString(R.string.setID) + ":" + user.fid
        findViewById<TextView>(R.id.personSign).text = user.sign?.takeIf { it.isNotEmpty() } ?: getString(R.string.signDefault)
        val last = FIMUtils.getLastLogoutTime(user.lastlogouttime)
        findViewById<TextView>(R.id.onlineTextView).text =
            if (user.lastlogouttime == 0) getString(R.string.onlineStatus) else last + getString(R.string.online)
        val me = UserData.isMe(user.id)
        findViewById<View>(R.id.btnChat).visibility = if (me) View.GONE else View.VISIBLE
        // There is no chat with oneself, and no friend request to oneself or to an existing
        // friend.
        findViewById<View>(R.id.btnAdd).visibility =
            if (me || FIMManager.getInstance().isFriend(user.id)) View.GONE else View.VISIBLE
    }

    private fun apply() {
        val target = user ?: return
        // The extra given at start is the request reason, empty when absent; errors show the
        // server's message.
        FIMManager.getInstance().applyFriend(target.id, intent.getStringExtra("extra") ?: "", object : FUIKitCallBack<Int> {
            override fun onSuccess(obj: Int?) = ToastUtil.toastShortMessage(R.string.im_apply_sent)
            override fun onError(module: String?, errCode: Int, errMsg: String?) = ToastUtil.toastShortMessage(errMsg)
        })
    }
}
