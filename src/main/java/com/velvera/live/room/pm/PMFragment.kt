/*
 * Hosts two panes in one view: pmChat, with a message list and dark input for one chat key, and
 * pmList, which holds a MessageFragment. The showChat flag picks the pane, and calls made before
 * the view exists only store the choice and the chat arguments. While a chat is shown, its
 * ChatInfo is ChatManagerKit's current chat. History pages come from FIMManager into a
 * ChatProvider, and EventBus delivers new messages for the same key.
 */
package com.velvera.live.room.pm

import android.os.Bundle
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrenor.im.conversion.MessageFragment
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.data.ChatInfo
import com.solrenor.lib.entity.Message
import com.solrenor.lib.event.MessageEvent
import com.solrenor.lib.fim.ChatManagerKit
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.ui.ChatProvider
import com.solrenor.lib.ui.InputLayoutDark
import com.solrenor.lib.ui.MessageLayout
import com.solrenor.lib.ui.adapter.MessageListAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.entity.AutomaticallyData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The room's private tab: the one-to-one chat with the host in the room's dark style, or the
 * conversation list. On first contact (no history) the host's greetings are sent into the chat.
 */
class PMFragment : BaseFragment<DefaultViewModel>() {

    companion object {
        private const val PAGE = 20

        /**
         * The greetings travel as a JSON string, with a null list stored as an empty array.
         * onContentViewCreated parses them back with a TypeToken.
         */
        fun newInstance(chatKey: Long, nickname: String?, auto: List<AutomaticallyData>?) = PMFragment().apply {
            arguments = Bundle().apply {
                putLong("chatKey", chatKey)
                putString("nickname", nickname)
                putString("auto", Gson().toJson(auto.orEmpty()))
            }
        }
    }

    private var showChat = true
    private var chatKey = 0L
    private var auto: List<AutomaticallyData> = emptyList()
    private var chatInfo = ChatInfo()
    private var provider = ChatProvider()

    private val messageLayout by lazy { findViewById<MessageLayout>(R.id.pmMessages) }
    private val inputLayout by lazy { findViewById<InputLayoutDark>(R.id.pmInput) }

    override fun getContentLayout() = R.layout.fragment_room_pm

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        inputLayout.setMessageHandler(InputLayoutDark.MessageHandler<Message> { send(it) })
        // Pages back from the oldest shown row's chatmsgno. With no rows it passes 0, which load
        // treats as a first page.
        messageLayout.setLoadMoreMessageHandler { load(provider.dataSource.firstOrNull()?.chatmsgno ?: 0) }
        EventBus.getDefault().register(this)
        val args = requireArguments()
        if (showChat) {
            showChatFragment(args.getLong("chatKey"), args.getString("nickname"),
                Gson().fromJson(args.getString("auto"), object : TypeToken<List<AutomaticallyData>>() {}.type))
        } else {
            showConversionFragment()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        // An identity check: the current chat is cleared only while it is still this fragment's,
        // so one set by another screen stays.
        if (ChatManagerKit.getInstance().currentChatInfo === chatInfo) ChatManagerKit.getInstance().currentChatInfo = null
        super.onDestroyView()
    }

    fun showChatFragment(chatKey: Long, nickname: String?, auto: List<AutomaticallyData>?) {
        showChat = true
        if (view == null) {
            // Merges fresh arguments into the existing bundle so that onContentViewCreated opens
            // this chat once the view exists.
            arguments?.putAll(newInstance(chatKey, nickname, auto).requireArguments())
            return
        }
        findViewById<View>(R.id.pmList).gone()
        findViewById<View>(R.id.pmChat).visible()
        ChatManagerKit.getInstance().currentChatInfo = chatInfo
        // A repeat call for the same key only shows the pane again and re-registers the chat, so
        // history is loaded once per key.
        if (chatKey == this.chatKey) return
        this.chatKey = chatKey
        this.auto = auto.orEmpty()
        chatInfo = ChatInfo().apply {
            chatId = chatKey
            styleModel = 1
        }
        ChatManagerKit.getInstance().currentChatInfo = chatInfo
        // Each key gets a new provider and adapter, so the previous chat's rows are dropped.
        provider = ChatProvider()
        val adapter = MessageListAdapter()
        provider.setAdapter(adapter)
        adapter.setDataSource(provider)
        messageLayout.setAdapter(adapter)
        load(0)
    }

    fun showConversionFragment() {
        showChat = false
        view ?: return
        findViewById<View>(R.id.pmChat).gone()
        findViewById<View>(R.id.pmList).visible()
        if (childFragmentManager.findFragmentById(R.id.pmList) == null) {
            // The MessageFragment is added only once. commitNowAllowingStateLoss runs the
            // transaction at once, even after state has been saved.
            childFragmentManager.beginTransaction().replace(R.id.pmList, MessageFragment()).commitNowAllowingStateLoss()
        }
    }

    private fun load(before: Int) {
        // Captured so that onSuccess drops a reply arriving after a chat switch or after the view
        // is destroyed.
        val key = chatKey
        FIMManager.getInstance().getMessageList(key, before, PAGE, object : FUIKitCallBack<List<Message>> {
            override fun onSuccess(list: List<Message>) {
                if (key != chatKey || view == null) return
                provider.addMessageList(list, before != 0)
                if (before == 0) {
                    messageLayout.scrollToEnd()
                    FIMManager.getInstance().setConfirmRead(key)
                    // First page only: an empty history means first contact, so the stored
                    // greetings are posted to the server for this key and the result is ignored.
                    if (list.isEmpty() && auto.isNotEmpty()) {
                        Model.sendChatMsg(mutableMapOf("chatkey" to key, "data" to auto)).subscribe({}, {})
                    }
                }
            }

            override fun onError(module: String?, errCode: Int, errMsg: String?) {}
        })
    }

    private fun send(message: Message) {
        FIMManager.getInstance().sendMessage(message)
        // Added to the list at once, without waiting for the send to finish.
        provider.addMessageInfo(message)
        messageLayout.scrollToEnd()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.message.chatkey != chatKey) return
        provider.addMessageInfoList(listOf(event.message))
        messageLayout.scrollToEnd()
        // Read is confirmed only while the chat pane is shown and the fragment is resumed.
        // Otherwise the message just joins the list.
        if (showChat && isResumed) FIMManager.getInstance().setConfirmRead(chatKey)
    }
}
