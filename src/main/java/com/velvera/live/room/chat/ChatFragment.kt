/*
 * Runs the chat pane of a live room: it joins a chat room through ChatViewModel, appends each
 * incoming message to a RecyclerView adapter, and mixes in generated notice and ad messages. It
 * also manages the text box, the emoji panel and the soft keyboard. Other parts of the app reach
 * it over EventBus with history lists, deletions, network status, join notices and danmu text.
 * chatRoomId is shared state: it is read from RoomActivity on view creation, replaced whenever the
 * view model emits a new id, and compared against event room keys. onContentViewCreated registers
 * the observers, listeners and EventBus subscription and asks for history, and onDestroyView
 * undoes these in turn.
 */
package com.velvera.live.room.chat

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.solrenor.im.IMApp
import com.solrenor.im.common.NAskDialog
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.Emoji
import com.solrenor.lib.data.MessageAd
import com.solrenor.lib.entity.EntityUtil
import com.solrenor.lib.entity.Message
import com.solrenor.lib.event.AdMessageEvent
import com.solrenor.lib.event.ChatRoomDelMsgEvent
import com.solrenor.lib.event.ChatRoomHistoryMsgEvent
import com.solrenor.lib.event.ChatRoomJoinEvent
import com.solrenor.lib.event.ChatRoomMessageEventError
import com.solrenor.lib.event.MessageEvent
import com.solrenor.lib.event.NetEvent
import com.solrenor.lib.event.RoomJoinNtyEvent
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.fim.FaceManager
import com.solrenor.lib.http.GsonMgr
import com.solrenor.lib.ui.face.FaceAdapter
import com.solrenor.lib.ui.face.FacePagerAdapter
import com.google.gson.JsonObject
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.ClipboardUtils
import com.velvera.base.util.gone
import com.velvera.base.util.isVisible
import com.velvera.base.util.toInt
import com.velvera.base.util.visible
import com.velvera.base.widget.AutoText
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.MarqueeText
import com.velvera.live.entity.ServerConfig
import com.velvera.live.entity.ShareConfig
import com.velvera.live.entity.User
import com.velvera.live.event.DanmuEvent
import com.velvera.live.room.RoomActivity
import com.velvera.live.widget.FadeInView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.LinkedList

/**
 * The fragment is itself the listener for keyboard changes, adapter history, face clicks, text
 * edits, adapter callbacks and the permission result, so each of those hooks is a method on this
 * class.
 */
class ChatFragment : BaseFragment<ChatViewModel>(), KeyboardUtils.OnSoftInputChangedListener, MessageAdapter.LoadHistoryListener, FaceAdapter.OnFaceClickListener, TextWatcher, ChatRoomMessageAdapter.Callback, PermissionUtils.SimpleCallback {

    /**
     * Created in onContentViewCreated and stopped in onDestroyView; it stays null before the view
     * exists.
     */
    private var flipperUtil: FlipperViewUtil? = null

    /**
     * Set by newInstance; falls back to 0 when the fragment has no arguments.
     */
    private val userId: Long by lazy {
        arguments?.getLong("userId") ?: 0L
    }

    private val etChat: EditText by lazy { findViewById<EditText>(R.id.etChat) }

    private val buttonSend: View by lazy { findViewById<View>(R.id.buttonSend) }

    private val buttonEmotion: View by lazy { findViewById<View>(R.id.buttonEmotion) }

    /**
     * Container for the emoji pager; onKeyboardShow sizes it to the keyboard height so the emoji
     * panel later opens in the same space.
     */
    private val panel: View by lazy { findViewById<View>(R.id.panel) }

    private val facePanel: ViewPager2 by lazy { findViewById<ViewPager2>(R.id.facePanel) }

    /**
     * Spacer shown at keyboard height while the soft keyboard is up.
     */
    private val softLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.softLayout) }

    private val facePagerAdapter: FacePagerAdapter by lazy { FacePagerAdapter(this) }
    private val iconsAdapter: LiveActivityAdapter by lazy { LiveActivityAdapter() }

    /**
     * Built by getAdapter as a ChatRoomMessageAdapter with this fragment as callback and history
     * listener; the first access (in onContentViewCreated) fixes the marqueeText it receives.
     */
    private val messageAdapter: MessageAdapter by lazy {
        getAdapter().apply {
            setLoadHistoryListener(this@ChatFragment)
        }
    }

    /**
     * These values come from the hosting RoomActivity once, on first access, and are null when the
     * host is another activity.
     */
    private val freeId: Long? by lazy { (activity as? RoomActivity)?.freeId }

    private val marqueeText: MarqueeText? by lazy { (activity as? RoomActivity)?.marqueeText }

    private val liveId: String? by lazy { (activity as? RoomActivity)?.liveId }
    private val matchType: Int? by lazy { (activity as? RoomActivity)?.matchType }
    private val matchId: String? by lazy { (activity as? RoomActivity)?.matchId }

    /**
     * Room id used for joining, history requests, event filtering and action logging.
     */
    private var chatRoomId = 0

    /**
     * The autoscroll check runs after the new message is added, so the total item count already
     * includes it. Type 1 messages are also shown as bullet chat. The observer is attached with
     * observeForever, so it must be removed by hand in onDestroyView.
     */
    private val messageObserver: Observer<Message> by lazy {
        Observer<Message> {
            messageAdapter.addMessage(it)
            addWelMessage()
            if (checkIfScrollToBottom()) {
                scrollToBottom()
            }
            if (it.isSelf!! && User.isLogin()) {
                viewModel.userLookOrSend()
            }
            if (it.msgtype == 1) {
                val content = GlobalViewModel.secretContent(it.content)
                (activity as? RoomActivity)?.showBulletChat(content)
            }
        }
    }

    /**
     * A true login result re-joins the current room; false is ignored.
     */
    private val loginSuccessObserver: Observer<Boolean> by lazy {
        Observer<Boolean> {
            if (it) {
                loginSuccess()
            }
        }
    }

    override fun createViewModel(): ChatViewModel {
        return ChatViewModel()
    }

    override fun getContentLayout(): Int {
        return R.layout.fragment_living_chat
    }

    /**
     * Order matters: chatRoomId is read before login() joins, the adapters are attached before the
     * observers can deliver messages, and the loading layout is shown before history is requested.
     * It is hidden again by onEventJoinNty or by a network event.
     */
    override fun onContentViewCreated(v: View) {
        super.onContentViewCreated(v)
        chatRoomId = (activity as? RoomActivity)?.chatRoomId.toInt()
        // Returns true for every action, so the IME action is consumed even when it is not SEND.
        etChat.setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEND) {
                send((etChat.text)?.toString())
            }
            return@setOnEditorActionListener true
        }

        etChat.setOnClickListener {
            if (notLiving()) return@setOnClickListener
            // The scroll is posted 200 ms later rather than run inside the click.
            BackgroundTasks.getInstance().postDelayed({
                scrollToBottom()
            }, 200)
        }

        etChat.addTextChangedListener(this)
        buttonSend.setOnClickListener { send((etChat.text)?.toString()) }

        buttonEmotion.setOnClickListener {
            if (notLiving()) return@setOnClickListener
            if (facePanel.isVisible) {
                hidePanel()
            } else {
                showFacePanel()
            }
        }

        // Returning false keeps the list's own touch handling (scrolling) while still closing the
        // panels.
        view!!.findViewById<RecyclerView>(R.id.rvMessages).setOnTouchListener { _, _ ->
            hidePanel()
            false
        }

        view!!.findViewById<RecyclerView>(R.id.rvIcons).adapter = iconsAdapter;
        view!!.findViewById<RecyclerView>(R.id.rvMessages).adapter = messageAdapter
        facePanel.adapter = facePagerAdapter

        // Paired with removeObserver in onDestroyView, because these observers are not tied to a
        // lifecycle owner.
        viewModel.message.observeForever(messageObserver)
        viewModel.loginSuccess.observeForever(loginSuccessObserver)

        viewModel.registerMessageListener()

        observe()
        login()

        // When the wallet is off, the send button stays visible. Otherwise it starts hidden,
        // afterTextChanged shows it only while there is text, and the gift list is loaded.
        if (giftDisable()) {
            buttonSend.visible()
        } else {
            buttonSend.gone()

            GlobalViewModel.loadGifts()
        }
        EventBus.getDefault().register(this)

        // Starts with an empty queue; onEventJoinNty adds the join notices.
        flipperUtil = FlipperViewUtil(
            context,
            view!!.findViewById<ViewFlipper>(R.id.viewFlipper),
            LinkedList<AutoText>()
        )

        view!!.findViewById<ConstraintLayout>(R.id.chatBack).setOnClickListener {
            hidePanel()
        }
        view!!.findViewById<LinearLayout>(R.id.loadingLayout).visible()
        // onEventHistoryMessage is where a ChatRoomHistoryMsgEvent list is added to the adapter.
        FIMManager.getInstance().getChatRoomMsgList(chatRoomId)

        // Only type 19 items (the ads built by addAdMessage) react to a click, opening the ad url
        // when it is not empty.
        messageAdapter.setOnItemClickListener { view, position ->
            hidePanel()
            val item = messageAdapter.data.getOrNull(position)
            item?.let { message ->
                if (message.msgtype == 19) {
                    val ad: MessageAd = EntityUtil.getAdMessage(message.content)
                    if (!TextUtils.isEmpty(ad.url)) {
                        FIMUtils.openUrl(view.context, ad.url)
                    }
                }
            }
        }
        // Long press copies type 1 text, or saves the type 4 image (asking for permission if
        // needed); the panel closes for any existing item.
        messageAdapter.setOnItemLongClickListener { _, position ->
            val item = messageAdapter.data.getOrNull(position)
            item?.let { message ->
                if (message.msgtype == 1) {
                    ClipboardUtils.copyText(message.content)
                    ToastUtils.showShort(R.string.messageCopyed)
                } else if (message.msgtype == 4) {
                    val messageInfo = message.messageInfo
                    messageInfo?.let {
                        saveToGallery(it.url, true)
                    }
                }
                hidePanel()
            }
        }

        viewModel.getLiveActivity()
        val config: ServerConfig? = GlobalViewModel.serverConfig.value
        if (config != null && config.isHasPrivate == 1) {
            // Existing observers on this owner are cleared first, so creating the view again does
            // not stack another observer.
            IMApp.getUnreadCount().removeObservers(this)
            IMApp.getUnreadCount().observe(this, Observer {
            })
        }
    }


    /**
     * Builds a local type 19 message whose content is a JSON object with the ad's five fields;
     * chatmsgno is derived from the current time, so it changes with each call.
     */
    private fun addAdMessage(ad: MessageAd) {
        val message = Message()
        message.msgtype = 19
        val obj = JsonObject()
        obj.addProperty("adType", ad.adType)
        obj.addProperty("title", ad.title)
        obj.addProperty("content", ad.content)
        obj.addProperty("img", ad.img)
        obj.addProperty("url", ad.url)
        message.content = obj.toString()
        message.msgtime = System.currentTimeMillis()
        message.chatmsgno = message.msgtime.toInt()
        messageAdapter.addMessage(message)
        if (checkIfScrollToBottom()) {
            scrollToBottom()
        }
    }

    private fun addWelMessage() { //插入欢迎信息
        val config: ServerConfig? = GlobalViewModel.serverConfig.value
        // A missing server config does not block the notice; only a present config whose showAds()
        // is false does.
        if (config != null && !config.showAds()) return
        val m = marqueeText
        val status = m?.room_ad_status
        if (status == 1) {
            var cnt: Int
            // The interval falls back to 8 when the config or its field is null.
            cnt = config?.chat_ad_interval ?: 8
            // The notice window spans the last interval+1 messages. With 20 messages and the
            // default interval of 8, first is 11, so indices 19 down to 11 are scanned and a notice
            // is added only if none of those nine is type 10012.
            cnt = messageAdapter.data.size - cnt - 1 //动态长度
            val first = cnt
            val last = messageAdapter.data.size - 1
            val messages = messageAdapter.data
            var hasNotice = false
            // 0.coerceAtLeast(first) is max(0, first), so a list shorter than the interval is
            // scanned from index 0 instead of going negative.
            for (i in last downTo 0.coerceAtLeast(first)) {
                if (messages[i]?.msgtype == 10012) {
                    hasNotice = true //中间存在公告
                    break
                }
            }
            // The notice is appended at the end of the list, with the whole marqueeText serialized
            // as its content.
            if (!hasNotice) {
                val message = Message()
                message.msgtype = 10012 //公告
                message.content = GsonMgr.getGson().toJson(marqueeText)
                message.msgtime = System.currentTimeMillis()
                message.chatmsgno = message.msgtime.toInt()
                messageAdapter.addMessage(message)
            }
        }
    }

    /**
     * Joins with whatever chatRoomId holds now; onNetEvent status 5 also calls this to rejoin.
     */
    private fun login() {
        viewModel.joinRoom(chatRoomId)
    }

    /**
     * Turns the room's private promotion into an adType 1 ad message, but only when private_status
     * is 1 and private_info is not empty.
     */
    private fun addMarqueeText() {
        val m = marqueeText
        if (m?.private_status == 1 && !TextUtils.isEmpty(m.private_info)) {
            val ad = MessageAd()
            ad.adType = 1
            ad.content = m.private_info
            ad.img = m.private_img
            ad.title = m.private_title
            ad.url = m.private_url
            addAdMessage(ad)
        }
    }

    /**
     * The keyboard listener is registered only while the fragment is resumed and removed in
     * onPause before super.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            KeyboardUtils.registerSoftInputChangedListener(it.window, this)
        }
    }

    override fun onPause() {
        activity?.let {
            KeyboardUtils.unregisterSoftInputChangedListener(it.window)
        }
        super.onPause()
    }

    /**
     * A positive height means the keyboard is open; zero or less is treated as closed.
     */
    override fun onSoftInputChanged(height: Int) {
        if (height > 0) {
            onKeyboardShow(height)
        } else {
            onKeyboardHide()
        }
    }

    /**
     * Leaves the room and detaches the message listener and the forever observers before the view
     * goes away, then drops the EventBus subscription and stops the flipper.
     */
    override fun onDestroyView() {
        viewModel.exitRoom()
        viewModel.unregisterMessageListener()
        viewModel.message.removeObserver(messageObserver)
        viewModel.loginSuccess.removeObserver(loginSuccessObserver)
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        flipperUtil?.stop()
    }

    /**
     * True unless the wallet status is exactly 1; a null config also gives true.
     */
    private fun giftDisable(): Boolean {
        val config: ShareConfig? = GlobalViewModel.shareConfig.value
        return !(config?.getWalletStatus() == 1)
    }

    /**
     * These observers use viewLifecycleOwner, so they are removed with the view, unlike the two
     * forever observers.
     */
    private fun observe() {
        // A new room id from the view model replaces the current one and joins that room.
        viewModel.chatRoomId.observe(viewLifecycleOwner, Observer {
            chatRoomId = it.toInt()
            viewModel.joinRoom(chatRoomId)
        })
        viewModel.nickname.observe(viewLifecycleOwner, Observer {

            // The nickname is passed with the room id as a string.
            viewModel.enterChatRoom(it, chatRoomId.toString())
        })
        // A member-join signal only scrolls when its first value matches this room.
        IMApp.getMemberIn().observe(viewLifecycleOwner, Observer {
            if (it?.first.toInt() == chatRoomId) {
                scrollToBottom()
            }
        })

        // The icon row is shown only when the activity list is non-empty.
        viewModel.liveActivity.observe(viewLifecycleOwner, Observer {
            iconsAdapter.setData(it)
            if (it.isNotEmpty()) {
                view!!.findViewById<LinearLayout>(R.id.lvIcons).visible()
            } else {
                view!!.findViewById<LinearLayout>(R.id.lvIcons).gone()
            }
        })
    }

    /**
     * Action 14 is logged before any check, so blocked attempts are logged too. Then, in order:
     * the not-logged-in tourist rule (value 2 blocks), empty text, and the rate gate from
     * chat_interval_time (0 when unset). Only after a send goes out are the field cleared and
     * disableChat called.
     */
    private fun send(message: String?) {
        GlobalViewModel.logAction(14, userId.toInt(), chatRoomId.toLong())
        if (notLiving()) {
            return
        }
        if (!User.isLogin()) {
            val config: ServerConfig? = GlobalViewModel.serverConfig.value
            if (config?.is_tourists_chat == 2) {
                return
            }
        }
        if (message.isNullOrEmpty()) {
            return
        }
        val chatIntervalTime: Int? =
            GlobalViewModel.serverConfig.value?.chat_interval_time
        if (!IMApp.chatEnable(chatIntervalTime ?: 0)) {
            ToastUtils.showShort(R.string.disable_chat)
            return
        }
        viewModel.sendGroupTextMessage(chatRoomId, message)
        etChat.setText("")
        IMApp.disableChat()
    }

    /**
     * Inserts the face code at the cursor, then re-renders the whole text through FaceManager. The
     * insert itself also fires afterTextChanged.
     */
    override fun clickFace(face: Emoji) {
        val selection = etChat.selectionStart
        val sb = etChat.text
        sb.insert(selection, face.filter)
        val color = ColorUtils.getColor(com.solrenor.R.color.fontColor)
        FaceManager.handlerEmojiText(etChat, sb.toString(), true, color)
    }

    /**
     * Deletes a whole face code when the cursor follows one. Example: text "ab[xy]" with the
     * cursor at 6 finds ']' at 5, scans back to '[' at 2 and tests "[xy]". If FaceManager accepts
     * it, indices 2 to 6 are removed; otherwise only the last character is. The scan stops at the
     * first '[' it meets.
     */
    override fun delete() {
        val s = etChat.selectionStart
        if (s <= 0) {
            return
        }
        val content: Editable = etChat.text
        var hit = false
        if (content[s - 1] == ']') {
            for (i in s - 2 downTo 0) {
                if (content[i] == '[') {
                    val emoji = content.subSequence(i, s)
                    if (FaceManager.isFaceChar(emoji.toString())) {
                        content.delete(i, s) //删除一个emoji
                        hit = true
                    }
                    break
                }
            }
        }
        if (!hit) {
            content.delete(s - 1, s)
        }
    }

    private fun scrollToBottom() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvMessages) ?: return
        val layoutManager =
            (recyclerView.layoutManager as? LinearLayoutManager) ?: return
        // Targets the last adapter position.
        layoutManager.scrollToPositionWithOffset(messageAdapter.itemCount - 1, 0)
    }

    /**
     * Treats the list as at the bottom when the first visible position plus the visible count is
     * within 5 of the total. Example: 10 visible from position 80 gives 95, true for 94 items and
     * false for 100.
     */
    private fun checkIfScrollToBottom(): Boolean {
        val layoutManager =
            view!!.findViewById<RecyclerView>(R.id.rvMessages).layoutManager as LinearLayoutManager
        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
        return visibleItemCount + pastVisibleItems + 5 >= totalItemCount
    }

    /**
     * Snapshot taken before each edit, so afterTextChanged can tell whether the characters
     * actually changed.
     */
    private var beforeText = ""
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        beforeText = s.toString()
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        // Emoji re-rendering runs only when the string differs from the snapshot.
        if (!TextUtils.equals(beforeText, etChat.text.toString())) {
            val color = ColorUtils.getColor(com.solrenor.R.color.fontColor)
            FaceManager.handlerEmojiText(etChat, etChat.text.toString(), true, color)
        }
        if (giftDisable()) {
            return
        }
        // Button toggling applies only when gifts are enabled, since otherwise the button is
        // always shown.
        if (etChat.length() > 0) {
            buttonSend.visible()
        } else {
            buttonSend.gone()
        }
    }

    private fun getAdapter(): MessageAdapter {
        return ChatRoomMessageAdapter(marqueeText).apply {
            callback = this@ChatFragment
        }
    }

    override fun loadHistory(message: Message?) {
    }

    private fun loginSuccess() {
        viewModel.joinRoom(chatRoomId)
    }

    /**
     * Hides the keyboard, shows the emoji pager inside the panel and drops the keyboard spacer.
     */
    private fun showFacePanel() {
        KeyboardUtils.hideSoftInput(etChat)
        panel.visible()
        facePanel.visible()
        softLayout.gone()
    }

    private fun hidePanel() {
        KeyboardUtils.hideSoftInput(etChat)
        panel.gone()
        facePanel.gone()
    }

    /**
     * The panel takes the keyboard height but is hidden while the keyboard is up; softLayout holds
     * that space instead.
     */
    private fun onKeyboardShow(height: Int) {
        panel.layoutParams = panel.layoutParams.apply {
            this.height = height
        }
        panel.gone()
        facePanel.gone()
        softLayout.layoutParams = softLayout.layoutParams.apply {
            this.height = height
        }
        softLayout.visible()
    }

    /**
     * If the keyboard closed because the emoji panel opened, the panel is kept visible.
     */
    private fun onKeyboardHide() {
        softLayout.gone()
        if (!facePanel.isVisible) {
            panel.gone()
        }
    }

    /**
     * Returns false, so every notLiving() guard in this class lets the action through.
     */
    private fun notLiving(): Boolean {
        return false
    }

    /**
     * Holds the image across the permission request, so onGranted can retry with it.
     */
    private var image: String? = null

    /**
     * 请求保存到相册，需要申请存储权限
     */
    override fun saveToGallery(image: String?, requestPermission: Boolean) {
        // Stored before the empty check, so a later grant retries the latest request, even an
        // empty one.
        this.image = image
        if (image.isNullOrEmpty()) {
            return
        }
        // Saves directly when write permission is held. Otherwise it asks for the storage group
        // only when requestPermission is true; onGranted passes false, so a grant never triggers
        // another request.
        if (PermissionUtils.isGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            // 有权限的情况下直接保存
            viewModel.saveToGallery(image)
        } else if (requestPermission) {
            PermissionUtils.permission("STORAGE").callback(this).request();
        }
    }

    override fun onGranted() { // 申请存储权限成功
        saveToGallery(image, false)
    }

    override fun onDenied() {}

    /**
     * Only ads for this room with adType 1 are added.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdMessageEvent(event: AdMessageEvent) {
        if (chatRoomId == event.roomKey && event.messageAd.adType == 1) {
            addAdMessage(event.messageAd)
        }
    }

    /**
     * A private message from someone else, not in a group, updates the fade-in view. A 20 s hide
     * timer starts only if the view was hidden, so further messages while it is showing just
     * refresh it. The delayed hide uses view?. because the view may be gone by then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        val config: ServerConfig? = GlobalViewModel.serverConfig.value
        if (config != null && config.isHasPrivate == 1 && !FIMUtils.isGroup(
                event.message.chatkey
            ) && !event.message.isSelf
        ) {
            view!!.findViewById<FadeInView>(R.id.fadeInView).updateMessage(event.message)
            if (!view!!.findViewById<FadeInView>(R.id.fadeInView).isVisible) {
                view!!.findViewById<FadeInView>(R.id.fadeInView).visible()
                BackgroundTasks.getInstance().postDelayed({
                    view?.findViewById<FadeInView>(R.id.fadeInView)?.gone()
                }, 20 * 1000)
            }
        }
    }

    /**
     * Danmu text goes through send, so it passes the same login, empty and rate checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDanmu(event: DanmuEvent) {
        send(event.content)
    }

    /**
     * The greeting is picked from vipLevel / 10: 30 to 39 use welHj, 40 to 49 welBj, 50 to 59
     * welZj, and any other level the default. For example, level 42 gives 4. The first join notice
     * also hides the loading layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventJoinNty(event: RoomJoinNtyEvent) { //欢迎消息
        view!!.findViewById<LinearLayout>(R.id.loadingLayout).gone()
        val joinRoom: String = getString(R.string.joinRoom)
        var text: String = "  " + getString(R.string.wel) + " " + event.user.nickName + " " + joinRoom
        when (event.user.vipLevel / 10) {
            3 -> {
                text = "  " + getString(R.string.welHj) + " " + event.user.nickName + " " + joinRoom
            }
            4 -> {
                text = "  " + getString(R.string.welBj) + " " + event.user.nickName + " " + joinRoom
            }
            5 -> {
                text = "  " + getString(R.string.welZj) + " " + event.user.nickName + " " + joinRoom
            }
        }
        val autoText = AutoText(text, event.user.vipLevel)
        flipperUtil?.addText(autoText)
        view!!.findViewById<ViewFlipper>(R.id.viewFlipper).visible()
        view!!.findViewById<RecyclerView>(R.id.rvMessages).requestLayout()
    }

    /**
     * Logs an enter-room action: type 18 by default, 19 for matchType 1 and 20 for matchType 2. A
     * null matchType logs 18 with 0 and an empty match id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventJoinRoom(event: ChatRoomJoinEvent) { //进入房间上报统计
        var type = 18
        when (matchType) {
            1 -> {
                type = 19
            }
            2 -> {
                type = 20
            }
        }
        GlobalViewModel.logAction(
            type,
            userId.toInt(),
            chatRoomId.toLong(),
            matchType ?: 0,
            matchId ?: "",
            liveId
        )
    }

    /**
     * A type 22 message is kept only when its channel list contains this app's channel; every
     * other type is kept. Then the notice and the private ad are added and the list jumps to the
     * bottom.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventHistoryMessage(event: ChatRoomHistoryMsgEvent) {
        val list = ArrayList<Message>()
        //过滤掉不支持的渠道的消息
        for (msg in event.messageList) {
            if (msg.msgtype == 22) {

                val channel: Int = (FUIKit.getChannel()).toInt()

                val channelEntity = EntityUtil.getChannelMessage(msg.content)
                val channels = channelEntity.channel
                if (channels.contains(channel)) {
                    list.add(msg)
                }
            } else {
                list.add(msg)
            }
        }
        messageAdapter.addHistory(list)
        addWelMessage()
        addMarqueeText()
        scrollToBottom()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventDelMessage(event: ChatRoomDelMsgEvent) {
        // Iterates over a copy, because removeMessage changes the adapter data during the loop;
        // every item with the matching number is removed.
        for (msg in messageAdapter.data.toList()) {
            if (msg != null && msg.chatmsgno == event.msgNo) {
                messageAdapter.removeMessage(msg.chatmsgno)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetEvent(event: NetEvent) {
        val v = view!!.findViewById<LinearLayout>(R.id.loadingLayout)
        // Statuses 2, 4, 6 and 7 show the loading layout, 5 shows it and rejoins the room, and any
        // other status hides it.
        when (event.status) {
            2, 4, 7, 6 -> {
                v.visible()
            }
            5 -> {
                v.visible()
                login()
            }
            else -> {
                v.gone()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onErrorEvent(event: ChatRoomMessageEventError) {
        // Only result 45 shows a dialog; every other error code is ignored.
        when (event.result) {
            45 -> {
                NAskDialog.show(
                    requireContext(),
                    getString(R.string.tip),
                    getString(R.string.ndltydsx),
                    object : NAskDialog.Callback {}
                )
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Puts userId into the arguments that the lazy userId property reads.
         */
        fun newInstance(userId: Long): ChatFragment {
            val fragment = ChatFragment()
            val arguments = Bundle()
            arguments.putLong("userId", userId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
