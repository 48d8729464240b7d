/*
 * Shows the group conversations held in IMApp.conversation. The observer filters them into groups,
 * the adapter reads that field, and a row click opens ChatActivity with the conversation's id and
 * name. refreshConversations fetches the list again on a background task, and the new list comes
 * in through the same observation.
 */
package com.velvera.live.room.groups

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.im.IMApp
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.BackgroundTasks
import com.solrenor.lib.FIMManager
import com.solrenor.lib.entity.Conversation
import com.solrenor.lib.fim.FIMUtils
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.gone
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R

/**
 * The room's groups tab: the user's group conversations with their unread counts; a row opens the
 * group's chat.
 */
class GMFragment : BaseFragment<DefaultViewModel>() {

    companion object {
        fun newInstance() = GMFragment()
    }

    /**
     * Holds only the group conversations. It is replaced whole on each update and read by both the
     * adapter and the click handler.
     */
    private var groups: List<Conversation> = emptyList()

    private val adapter = object : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        override fun getItemCount() = groups.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_room_group, this).apply { setOnClickListener() }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val group = groups[position]
            holder.getTextView(R.id.tvName).text = group.conversationName
            holder.getTextView(R.id.tvUnread).run {
                text = "${group.unreadCount}"
                // A count of zero hides the badge; any positive count shows it.
                if (group.unreadCount > 0) visible() else gone()
            }
        }
    }

    override fun getContentLayout() = R.layout.fragment_room_groups

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        view.findViewById<RecyclerView>(R.id.rvGroups).adapter = adapter
        adapter.setOnItemClickListener { v, position ->
            groups.getOrNull(position)?.let { ChatActivity.chat(v.context, it.id, it.conversationName) }
        }
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed. A null list
        // counts as empty and shows tvEmpty.
        IMApp.conversation.observe(viewLifecycleOwner) { list ->
            groups = list.orEmpty().filter { FIMUtils.isGroup(it.id) }
            adapter.onDataChanged()
            view.findViewById<View>(R.id.tvEmpty).visibility = if (groups.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Asks the server for the conversations again; the list follows. */
    fun refreshConversations() {
        // Runs off the main thread, and nothing here waits for the result.
        BackgroundTasks.getInstance().execute { FIMManager.getInstance().getConversationList() }
    }
}
