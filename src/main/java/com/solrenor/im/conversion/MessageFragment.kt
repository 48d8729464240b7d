/*
 * Shows the combined list of conversations and chat rooms and keeps it in step with the shared
 * LiveData in IMApp. It also drives a multi-select edit mode and a swipe menu on each conversation
 * row. Data flows from the IMApp observers into MessageAdapter, whose inner adapter holds the
 * rows, the selected ids and the edit flag that the click handlers and EventBus subscribers read.
 * Other screens reach this fragment through EventBus events for select-all, read-all, conversation
 * changes and jumping to unread rows. It answers with MessageNoAll and MessageEdit.
 */
package com.solrenor.im.conversion

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.IMApp
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.friends.ApplicationAnchorAdapter
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.ChatRoom
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.event.ConversionChangeEvent
import com.solrenor.lib.event.MessageEdit
import com.solrenor.lib.event.MessageNoAll
import com.solrenor.lib.event.MessagePointEvent
import com.solrenor.lib.event.MessageReadAll
import com.solrenor.lib.event.MessageSelectAll
import com.solrenor.lib.utils.Config
import com.solrenor.lib.utils.Util
import com.velvera.base.activity.FragmentContainerActivity
import com.velvera.base.fragment.BaseStatefulFragment
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseStatefulFragment<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            // Opens the fragment inside FragmentContainerActivity and passes no arguments.
            FragmentContainerActivity.showFragment(context, MessageFragment::class.java, null, null)
        }
    }

    /**
     * This is resolved lazily from the fragment's view, so it must not be touched before
     * onContentViewCreated, where initMenu first uses it.
     */
    private val recyclerView: SwipeRecyclerView by lazy {
        findViewById(R.id.recycler_view)
    }

    /**
     * The inner adapter (adapter.adapter) holds the row data, the selected ids and the edit flag,
     * while the outer one receives both the conversation and chat-room lists.
     */
    private val adapter: MessageAdapter by lazy {
        MessageAdapter()
    }

    private val anchorAdapter by lazy {
        ApplicationAnchorAdapter()
    }

    override fun getContentLayout(): Int {
        return R.layout.fragment_fr_message
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)

        initMenu()
        // With no item animator, the frequent notifyItemChanged calls from the observers rebind
        // rows in place without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        // Each emission replaces the adapter's list, ends any load-more state with false and
        // re-checks whether the anchor panel should show; the chat-room observer below does the
        // same.
        IMApp.conversation.observe(this) {
            adapter.setConversations(it)
            adapter.finishLoadMore(false)
            checkList()
        }
        IMApp.chatRooms.observe(this) {
            adapter.setChatRoomList(it)
            adapter.finishLoadMore(false)
            checkList()
        }

        // A change in the unread total rebinds only adapter row 0, and no other row is touched.
        IMApp.unreadCount.observe(this) {
            adapter.notifyItemChanged(0)
        }

        // Recommended anchors fill a separate list, which checkList shows only when there are no
        // conversations or chat rooms.
        requireView().findViewById<RecyclerView>(R.id.listAnchor).adapter = anchorAdapter
        IMApp.recommAnchor.observe(this) {
            anchorAdapter.setData(it)
            anchorAdapter.onDataChanged()
        }

        // Child clicks act only on the edit checkbox. The row's id (Conversation.id or
        // ChatRoom.roomKey) goes to addConversationId, and the selection size is then compared
        // with the row count to tell listeners whether everything is selected.
        adapter.adapter.setOnItemChildClickListener { view, position ->
            adapter.adapter.data?.getOrNull(position)?.let { model ->
                if (view.id == R.id.editCheckBox) {
                    when (model) {
                        is Conversation -> {
                            adapter.adapter.addConversationId(model.id)
                        }
                        is ChatRoom -> {
                            adapter.adapter.addConversationId(model.roomKey)
                        }
                        else -> {
                        }
                    }
                    //判断是否全选
                    val selectAll =
                        adapter.adapter.data?.let {
                            // Select-all is judged by count alone: with 4 rows and 4 stored ids it
                            // is true, and with null data it is false.
                            it.size == adapter.adapter.conversationIdList.size
                        } ?: false

                    EventBus.getDefault().post(MessageNoAll.getInstance(selectAll))
                }
            }
        }

        // In edit mode a row tap updates the selection just as the checkbox does. Otherwise it
        // opens ChatActivity, and only chat rooms pass the extra true argument.
        adapter.adapter.setOnItemClickListener { view, position ->
            adapter.adapter.data?.getOrNull(position)?.let { model ->
                if (adapter.adapter.isEdit) {
                    when (model) {
                        is Conversation -> {
                            adapter.adapter.addConversationId(model.id)
                        }
                        is ChatRoom -> {
                            adapter.adapter.addConversationId(model.roomKey)
                        }
                        else -> {
                        }
                    }

                    val selectAll =
                        adapter.adapter.data?.let {
                            it.size == adapter.adapter.conversationIdList.size
                        } ?: false

                    EventBus.getDefault().post(MessageNoAll.getInstance(selectAll))
                } else {
                    when (model) {
                        is ChatRoom -> {
                            ChatActivity.chat(
                                view.context,
                                model.roomKey,
                                model.roomname,
                                true
                            )
                        }
                        is Conversation -> {
                            ChatActivity.chat(
                                view.context,
                                model.id,
                                model.conversationName
                            )

                        }
                        else -> {
                        }
                    }
                }
            }
        }
        //注册eventbus事件
        EventBus.getDefault().register(this)
        // Runs once at setup so the anchor panel matches whatever lists the adapter already holds.
        checkList()
    }

    fun checkList() {
        // The panel shows only when both lists are non-null and empty; if either is still null,
        // its `== true` check fails and the panel stays hidden.
        if (adapter.conversations?.isEmpty() == true && adapter.chatRoomList?.isEmpty() == true) {
            requireView().findViewById<View>(R.id.lvAnchor).visible()
        } else {
            requireView().findViewById<View>(R.id.lvAnchor).gone()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onContentViewCreated, so the bus stops delivering events
        // to a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()

        // The notification prompt shows only when notification permission is off and the stored
        // SHOW_NOTIFY_SETTING flag is false. The check repeats on every resume, so coming back
        // from system settings updates it.
        val showNotifySetting = Config.getBoolean("SHOW_NOTIFY_SETTING", false)
        adapter.showNotifySetting(!Util.isPermissionOpen(context) && !showNotifySetting)
        // A null or empty list triggers a fetch on a background thread; only the getter call
        // matters here, and its return value is dropped.
        if (IMApp.conversation.value == null || IMApp.conversation.value?.size == 0) {
            BackgroundTasks.getInstance().execute {
                //主动获取缓存的联系人的参数
                FIMManager.getInstance().conversationList
            }
        }
    }

    /**
     * 是否进入消息编辑
     */
    fun onMessageEdit() {
        // Flips the inner adapter's edit flag, which the row click handler reads to choose between
        // selecting a row and opening a chat.
        adapter.adapter.isEdit = !adapter.adapter.isEdit
        EventBus.getDefault().post(MessageEdit.getInstance(true))
    }

    /**
     * 离开编辑
     */
    fun onFinishMessageEdit() {
        // Clearing the selection here means the next edit session starts with nothing selected.
        adapter.adapter.isEdit = false
        adapter.adapter.clearConversation()
        EventBus.getDefault().post(MessageEdit.getInstance(false))
    }

    /**
     * 某一个Conversation发生变化
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateConversation(event: ConversionChangeEvent) {
        // Every row whose Conversation id matches is refreshed, and chat rooms never match. The
        // data list must be non-null here.
        adapter.adapter.data?.withIndex()!!.forEach {
            val model = it.value
            if (model is Conversation && model.id == event.conversation.id) {
                adapter.onItemDataChanged(it.index)
            }
        }
    }

    //全选
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSelectAll(event: MessageSelectAll) {
        // The selection is rebuilt from scratch, cleared first and then filled with every row's
        // id, so ids picked earlier are not carried over.
        adapter.adapter.clearConversation()
        if (event.isAll) {
            adapter.adapter.data!!.forEach { baseModel ->
                if (baseModel is Conversation) {
                    adapter.adapter.addConversationId(baseModel.id)
                } else if (baseModel is ChatRoom) {
                    adapter.adapter.addConversationId(baseModel.roomKey)
                }
            }
        } else {
            // On deselect-all the selection is already empty, so only a redraw is needed.
            adapter.adapter.onDataChanged()
        }
    }


    /**
     * Zeroes the unread count on the local Conversation objects with this id and refreshes their
     * rows, without waiting for new data.
     */
    private fun updateConversationCount(id: Long){
        adapter.adapter.data!!.forEachIndexed { index, baseModel ->
            if (baseModel is Conversation) {
                if (id == baseModel.id) {
                    baseModel.unreadCount = 0
                    adapter.adapter.onItemDataChanged(index)
                }
            }
        }
    }


    //全读
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReadAll(event: MessageReadAll) {
        // Each selected id is confirmed as read through FIMManager, and its local row is then
        // cleared by updateConversationCount.
        adapter.adapter.conversationIdList.forEach {
            FIMManager.getInstance().setConfirmRead(it)

            updateConversationCount(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessagePoint(event: MessagePointEvent) {
        // There is nothing to scroll to before the list has loaded.
        if (adapter.adapter.data == null)
            return

        // The first pass leaves maxPosition at the index of the last unread Conversation.
        // return@forEach only ends the current iteration, so later matches keep overwriting it;
        // with no unread rows it stays 0.
        var maxPosition = 0
        adapter.adapter.data!!.withIndex().forEach { (index, baseModel) ->
            if (baseModel is Conversation && baseModel.unreadCount > 0) {
                maxPosition = index
                return@forEach
            }
        }
        // MessagePointEvent.point is static and persists between events: the index the next search
        // starts at. It moves past each row scrolled to and wraps to 0 after maxPosition. Row 0 of
        // the list is the header, hence index + 1.
        adapter.adapter.data!!.withIndex().forEach { (index, baseModel) ->
            if (baseModel is Conversation && baseModel.unreadCount > 0 && index >= MessagePointEvent.point) {
                // Example: with unread rows at indices 2 and 5 and point 0, the first event
                // scrolls to position 3 and sets point to 3. The next event scrolls to position 6
                // and, since 5 is maxPosition, resets point to 0.
                MessagePointEvent.point = if (index >= maxPosition) 0 else index + 1
                recyclerView.smoothScrollToPosition(index + 1)
                return

            }
        }
        // This is reached only when no unread row lies at or after point, so the next event
        // searches from the top again.
        MessagePointEvent.point = 0
    }

    private fun initMenu() {

        // All three buttons share one width taken from R.dimen.dp80.
        val swipeMenuWidth = resources.getDimensionPixelSize(R.dimen.dp80)
        recyclerView.setSwipeMenuCreator { _, rightMenu, position ->
            val model = adapter.adapter.data?.getOrNull(position - 1)
            if (model is ChatRoom) {
                return@setSwipeMenuCreator
            }
            if (model is Conversation) {
                // Labels reflect the current state, and the click handler applies the opposite: a
                // pinned chat shows the cancel text, and tapping it calls setChatTop with false.
                var topText = getString(R.string.putTop)
                if (model.isChatTop)
                    topText = getString(R.string.cancelPutTop)

                var muteText = getString(R.string.doNotDisturb)
                if (model.isMute)
                    muteText = getString(R.string.cancelDisturb)

                // The order top, mute, delete must match the bridge.position cases 0, 1 and 2 in
                // the click listener. Reordering one without the other sends taps to the wrong
                // action.
                rightMenu.addMenuItem(
                    SwipeMenuItem(context).setBackground(R.color.mainColor)
                        .setText(topText)
                        .setTextColor(Color.WHITE)
                        .setWidth(swipeMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
                rightMenu.addMenuItem(
                    SwipeMenuItem(context)
                        .setBackground(R.color._BDD7EE)
                        .setText(muteText)
                        .setTextColor(Color.WHITE)
                        .setWidth(swipeMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
                rightMenu.addMenuItem(
                    SwipeMenuItem(context)
                        .setBackground(R.color._FF2C2C)
                        .setText(getString(R.string.delete))
                        .setTextColor(Color.WHITE)
                        .setWidth(swipeMenuWidth)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT))

            }
        }

        recyclerView.setOnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            // Uses the same position - 1 mapping as the menu creator, so the tap resolves to the
            // row the menu was built for.
            var model = adapter.adapter.data?.getOrNull(position - 1)

            if (model is ChatRoom) {
                return@setOnItemMenuClickListener
            }
            if (model is Conversation) {
                // bridge.position is the index of the tapped button within the row's menu, not the
                // row position.
                when (bridge.position) {
                    0 -> {
                        FIMManager.getInstance().setChatTop(model.id, !model.isChatTop)
                    }
                    1 -> {
                        FIMManager.getInstance().setMuteNotifications(model.id, !model.isMute)
                    }
                    2 -> {
                        FIMManager.getInstance().delConversation(model.id)
                    }
                }
            }
        }
    }
}
