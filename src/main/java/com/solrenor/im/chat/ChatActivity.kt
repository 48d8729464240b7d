/*
 * Shows and drives one conversation. onCreate builds a ChatInfo from the intent extras and makes
 * it ChatManagerKit's current chat. It then links provider and adapter to each other and to
 * messageLayout, restores the draft, registers with EventBus and loads the newest page. Sent
 * messages and MessageEvents of this chatKey are appended to the provider. While resumed,
 * ActionManager routes reply, delete, resend and mention from message items back here; onDestroy
 * clears both registrations only if they still point at this instance.
 */
package com.solrenor.im.chat

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrenor.R
import com.solrenor.im.detail.ChatDetailActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.data.ChatInfo
import com.solrenor.lib.data.UserData
import com.solrenor.lib.entity.Message
import com.solrenor.lib.event.MessageEvent
import com.solrenor.lib.fim.ChatManagerKit
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.ui.ChatProvider
import com.solrenor.lib.ui.InputLayout
import com.solrenor.lib.ui.MessageLayout
import com.solrenor.lib.ui.action.ActionManager
import com.solrenor.lib.ui.adapter.MessageListAdapter
import com.solrenor.lib.utils.DraftUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * One conversation (one-to-one, group or chat room): its history, paged in at the top, the
 * messages that arrive, and the input bar that sends.
 */
class ChatActivity : BaseStatefulActivity<DefaultViewModel>(), ActionManager.ChatActions {

    companion object {
        private const val PAGE = 20
        private const val EXTRA_NAME = "name"

        /**
         * isRoom drops the details menu and read confirmations; isService only picks the fallback
         * title when name is null.
         */
        fun chat(ctx: Context, chatKey: Long, name: String?, isRoom: Boolean = false, isService: Boolean = false) {
            ctx.startActivity(Intent(ctx, ChatActivity::class.java)
                .putExtra(UserData.EXTRA_CHAT_KEY, chatKey)
                .putExtra(EXTRA_NAME, name)
                .putExtra(UserData.EXTRA_IS_ROOM, isRoom)
                .putExtra(UserData.EXTRA_IS_SERVICE, isService))
        }
    }

    /**
     * Lazy because the intent is not available at construction; a missing extra gives 0.
     */
    private val chatKey by lazy { intent.getLongExtra(UserData.EXTRA_CHAT_KEY, 0) }
    private val isRoom by lazy { intent.getBooleanExtra(UserData.EXTRA_IS_ROOM, false) }
    private val chatInfo = ChatInfo()
    private val provider = ChatProvider()
    private val adapter = MessageListAdapter()
    private lateinit var messageLayout: MessageLayout
    private lateinit var inputLayout: InputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        chatInfo.chatId = chatKey
        chatInfo.isChatRoom = isRoom
        // A chat room is never a group here, whatever FIMUtils.isGroup says; isGroup picks
        // showDetail's branch and gates mention.
        chatInfo.isGroup = !isRoom && FIMUtils.isGroup(chatKey)
        // Set here and again in onResume, because a second ChatActivity opened on top replaces it.
        ChatManagerKit.getInstance().currentChatInfo = chatInfo
        setContentView(R.layout.activity_chat)
        // Title: the name extra, else the service string for service chats, else empty.
        title = intent.getStringExtra(EXTRA_NAME)
            ?: if (intent.getBooleanExtra(UserData.EXTRA_IS_SERVICE, false)) getString(R.string.service) else ""
        messageLayout = findViewById(R.id.messageLayout)
        inputLayout = findViewById(R.id.inputLayout)
        provider.setAdapter(adapter)
        adapter.setDataSource(provider)
        messageLayout.setAdapter(adapter)
        // The paging cursor is the chatmsgno of the oldest shown message; an empty list gives 0,
        // which loads the newest page again.
        messageLayout.setLoadMoreMessageHandler { loadMessages(provider.dataSource.firstOrNull()?.chatmsgno ?: 0) }
        messageLayout.setEmptySpaceClickListener { inputLayout.hidePanel() }
        inputLayout.setMessageHandler { sendMessage(it) }
        inputLayout.inputText.setText(DraftUtil.getDraft(chatKey))
        if (!isRoom) titleBar.addIconMenu(R.mipmap.icon_info) { showDetail() }
        // Registered only after the views exist, because onMessageEvent uses messageLayout.
        EventBus.getDefault().register(this)
        loadMessages(0)
    }

    override fun onResume() {
        super.onResume()
        // Identity check: if another chat took over while this one was hidden, this one becomes
        // current again on return.
        if (ChatManagerKit.getInstance().currentChatInfo !== chatInfo) {
            ChatManagerKit.getInstance().currentChatInfo = chatInfo
        }
        ActionManager.getInstance().chatActions = this
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clears only if still ours, so destroying an older chat screen cannot erase a newer one's
        // state.
        if (ChatManagerKit.getInstance().currentChatInfo === chatInfo) ChatManagerKit.getInstance().currentChatInfo = null
        if (ActionManager.getInstance().chatActions === this) ActionManager.getInstance().chatActions = null
    }

    /**
     * The newest page (before 0) goes at the end and the list scrolls to it; older pages go on top.
     */
    private fun loadMessages(before: Int) {
        FIMManager.getInstance().getMessageList(chatKey, before, PAGE, object : FUIKitCallBack<List<Message>> {
            override fun onSuccess(list: List<Message>) {
                // before != 0 marks an older page, which goes on top.
                provider.addMessageList(list, before != 0)
                if (before == 0) {
                    messageLayout.scrollToEnd()
                    // Read is confirmed only for the first page and never in chat rooms.
                    if (!isRoom) FIMManager.getInstance().setConfirmRead(chatKey)
                }
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {
                // A failure is passed on as an empty older page; nothing is shown to the user.
                provider.addMessageList(emptyList(), true)
            }
        })
    }

    private fun sendMessage(message: Message) {
        // Both callbacks redraw the item. On success it is found only if the returned message
        // equals the one added below, because indexOf uses equals.
        FIMManager.getInstance().sendMessage(message, object : FUIKitCallBack<Message> {
            override fun onSuccess(obj: Message) = refresh(obj)
            override fun onError(module: String?, errCode: Int, errMsg: String?) = refresh(message)
        })
        // The message is shown at once, before the send finishes.
        provider.addMessageInfo(message)
        messageLayout.scrollToEnd()
    }

    private fun refresh(message: Message) {
        val index = provider.dataSource.indexOf(message)
        // A message that is no longer in the list (index -1) is skipped.
        if (index >= 0) adapter.notifyDataSourceChanged(4, index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Events for other conversations are ignored.
        if (event.message.chatkey != chatKey) return
        // Checked before adding, so a reader scrolled up to older messages is not pulled down.
        val atBottom = messageLayout.checkIfScrollToBottom()
        provider.addMessageInfo(event.message)
        if (atBottom) messageLayout.scrollToEnd()
        // Each incoming message confirms read, except in chat rooms.
        if (!isRoom) FIMManager.getInstance().setConfirmRead(chatKey)
    }

    /**
     * One-to-one: the chat's details; group: invite or remove members.
     */
    private fun showDetail() {
        if (chatInfo.isGroup) {
            AlertDialog.Builder(this)
                .setItems(arrayOf(getString(R.string.im_invite_members), getString(R.string.im_remove_members))) { _, which ->
                    InviteMembersActivity.start(this, chatKey, which == 0)
                }
                .show()
        } else {
            // The other participant's id is derived from chatKey and the user's own uid.
            ChatDetailActivity.start(this, chatKey, FIMUtils.getOtherId(chatKey, UserData.uid).toLong())
        }
    }

    override fun reply(message: Message) {
        inputLayout.setReply(message)
    }

    override fun delete(message: Message) {
        val index = provider.dataSource.indexOf(message)
        // The message is removed from the list first, then handed to FIMManager.
        if (index >= 0) provider.remove(index)
        FIMManager.getInstance().deleteMessage(message)
    }

    override fun resend(message: Message) {
        val index = provider.dataSource.indexOf(message)
        // The old copy is removed and sendMessage appends it again, so a resent message moves to
        // the bottom.
        if (index >= 0) provider.remove(index)
        sendMessage(message)
    }

    override fun mention(uid: Int) {
        // Only in groups, never oneself; a uid that getUser doesn't know is ignored.
        if (!chatInfo.isGroup || UserData.isMe(uid.toLong())) return
        val user = FIMManager.getInstance().getUser(uid) ?: return
        inputLayout.mention(user, false)
    }
}
