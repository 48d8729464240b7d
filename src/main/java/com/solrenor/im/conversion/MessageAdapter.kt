/*
 * Keeps chat rooms and conversations in two fields and merges them into one row list for the inner
 * Adapter, which draws both kinds with one layout. The outer adapter draws the header from IMApp's
 * unread total and the notifySetting flag. In edit mode each row shows a checkbox, checked when
 * its id is in conversationIdList.
 */
package com.solrenor.im.conversion

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.solrenor.R
import com.solrenor.im.IMApp
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.db.MessageManager
import com.solrenor.lib.entity.ChatRoom
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.ui.gatherimage.UserIconView
import com.solrenor.lib.ui.view.ReplyLayout
import com.solrenor.lib.utils.Config
import com.solrenor.lib.utils.DateTimeUtil
import com.solrenor.lib.utils.Util
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseRefreshAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.getString
import com.velvera.base.util.newBaseViewHolder
import java.util.Date

/**
 * The message list: a header (the unread total, and the row asking to allow notifications), then
 * the chat rooms the user is in and the conversations.
 */
class MessageAdapter : BaseRefreshAdapter<MessageAdapter.Adapter>(Adapter()) {

    private var conversationList: List<Conversation>? = null
    private var rooms: List<ChatRoom>? = null
    private var notifySetting = false

    /** null until loaded */
    val conversations: List<Conversation>? get() = conversationList

    /** null until loaded */
    val chatRoomList: List<ChatRoom>? get() = rooms

    /**
     * Rebuilds the rows with the stored rooms ahead of the new list, so rooms come first whichever
     * setter runs last; null counts as empty.
     */
    fun setConversations(list: List<Conversation>?) {
        conversationList = list
        adapter.data = (rooms ?: emptyList()) + (list ?: emptyList())
    }

    /**
     * Same merge as setConversations, with the new rooms placed first.
     */
    fun setChatRoomList(list: List<ChatRoom>?) {
        rooms = list
        adapter.data = (list ?: emptyList()) + (conversationList ?: emptyList())
    }

    /**
     * Stores the flag that bindHeader reads, then asks for item 0 to be redrawn.
     */
    fun showNotifySetting(show: Boolean) {
        notifySetting = show
        notifyItemChanged(0)
    }

    override fun getHeaderLayout() = R.layout.item_fr_message_header

    override fun bindHeader(holder: BaseAdapter.BaseViewHolder) {
        val unread = IMApp.unreadCount.value ?: 0
        holder.getTextView(R.id.tvUnread).apply {
            text = context.getString(R.string.im_unread_total, unread)
            // A missing unread value counts as 0, which hides the total.
            visibility = if (unread > 0) View.VISIBLE else View.GONE
        }
        holder.getView(R.id.lvNotify).visibility = if (notifySetting) View.VISIBLE else View.GONE
        holder.getView(R.id.btnOpen).setOnClickListener { Util.openPermissionSetting(it.context as Activity) }
        holder.getView(R.id.btnClose).setOnClickListener {
            // Closing the row stores the SHOW_NOTIFY_SETTING flag in Config before hiding it.
            Config.putBoolean("SHOW_NOTIFY_SETTING", true)
            showNotifySetting(false)
        }
    }

    class Adapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

        /** Conversation and ChatRoom rows. */
        var data: List<Any>? = null
            set(value) {
                field = value
                onDataChanged()
            }

        var isEdit = false
            set(value) {
                // Switching edit mode redraws every row, so the checkboxes appear or disappear.
                field = value
                onDataChanged()
            }

        /** The ids (conversation ids and room keys) selected in edit mode. */
        val conversationIdList = mutableListOf<Long>()

        /**
         * Toggles a selection: remove returns true when the id was already there, so a second tap
         * unselects it, and only a missing id is added.
         */
        fun addConversationId(id: Long) {
            if (!conversationIdList.remove(id)) conversationIdList.add(id)
            onDataChanged()
        }

        fun clearConversation() {
            conversationIdList.clear()
            onDataChanged()
        }

        override fun getItemCount() = data?.size ?: 0

        /**
         * Both the row and its checkbox report clicks to the listeners.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_fr_conversation, this).apply {
                setOnClickListener()
                addOnChildClickListener(R.id.editCheckBox)
            }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // An out-of-range position, or no data yet, leaves the holder as it was.
            val model = data?.getOrNull(position) ?: return
            // A row is either a Conversation or a ChatRoom; the conversation id or the room key is
            // looked up in the same selection list.
            val id = if (model is Conversation) model.id else (model as ChatRoom).roomKey
            holder.getView<CheckBox>(R.id.editCheckBox).apply {
                visibility = if (isEdit) View.VISIBLE else View.GONE
                isChecked = id in conversationIdList
            }
            val icon = holder.getView<UserIconView>(R.id.headerView)
            val unread = holder.getTextView(R.id.tvUnread)
            // Holders are reused by both kinds of row, so the room branch resets every view the
            // conversation branch sets: empty time, no unread badge, no mute icon, white
            // background.
            if (model is ChatRoom) {
                icon.setIconUrl(null)
                holder.getTextView(R.id.tvName).text = model.roomname
                holder.getTextView(R.id.tvContent).text = getString(R.string.im_chat_room)
                holder.getTextView(R.id.tvTime).text = ""
                unread.visibility = View.GONE
                holder.getView(R.id.imgMute).visibility = View.GONE
                holder.itemView.setBackgroundColor(getColor(R.color.white))
                return
            }
            model as Conversation
            // Group conversations show the members' head images. One-to-one chats show the head
            // image of the user found through FIMUtils.getOtherId from the conversation id and the
            // own uid, or null when that user is not known.
            if (FIMUtils.isGroup(model.id)) {
                icon.setIconUrls(FIMManager.getInstance().getGroupMemberList(model.id).map { it.headUrl })
            } else {
                icon.setIconUrl(FIMManager.getInstance().getUser(FIMUtils.getOtherId(model.id, UserData.uid))?.headUrl)
            }
            holder.getTextView(R.id.tvName).text = model.conversationName
            // The preview and time come from the last stored message; with no messages, both are
            // left empty.
            val last = MessageManager.getInstance().getMessages(model.id).lastOrNull()
            holder.getTextView(R.id.tvContent).text = last?.let { ReplyLayout.summary(it) } ?: ""
            // msgtime is multiplied by 1000, so it is taken as seconds, since Date expects
            // milliseconds.
            holder.getTextView(R.id.tvTime).text = last?.let { DateTimeUtil.getTimeFormatText(Date(it.msgtime * 1000)) } ?: ""
            // Counts over 99 read 99+: e.g. 150 shows 99+ and 7 shows 7. A count of 0 hides the
            // badge.
            unread.text = if (model.unreadCount > 99) "99+" else model.unreadCount.toString()
            unread.visibility = if (model.unreadCount > 0) View.VISIBLE else View.GONE
            // Muted conversations get a grey badge and the mute icon; pinned ones (isChatTop) get
            // a divider-coloured background.
            unread.setBackgroundResource(if (model.isMute) R.color.buttonUnValid else R.color._FF2C2C)
            holder.getView(R.id.imgMute).visibility = if (model.isMute) View.VISIBLE else View.GONE
            holder.itemView.setBackgroundColor(getColor(if (model.isChatTop) R.color.dividerColor else R.color.white))
        }
    }
}
