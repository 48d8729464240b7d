package com.velvera.live.room.chat

import android.view.ViewGroup
import com.solrenor.lib.entity.Message
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder

/**
 * Chat room rows kept in time order. The view type is the row's layout id.
 */
abstract class MessageAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    interface LoadHistoryListener {
        fun loadHistory(message: Message?)
    }

    val data: MutableList<Message> = ArrayList()

    private var loadHistoryListener: LoadHistoryListener? = null

    private var hasMore = false

    fun setLoadHistoryListener(l: LoadHistoryListener?) {
        loadHistoryListener = l
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    fun addMessage(m: Message) {
        data.add(m)
        notifyItemInserted(data.size - 1)
    }

    /**
     * Older messages go before the first row with a later time; rows without a time (headers) stay
     * ahead, local rows timed in ms stay behind. A message already shown (same id) is skipped.
     * Callers refresh the list.
     */
    open fun addHistory(list: List<Message>) {
        for (m in list) {
            if (m.id != null && data.any { it.id == m.id }) continue
            val at = data.indexOfFirst { it.msgtime > m.msgtime }
            if (at < 0) data.add(m) else data.add(at, m)
        }
    }

    fun removeMessage(chatmsgno: Int) {
        val at = data.indexOfFirst { it.chatmsgno == chatmsgno }
        if (at >= 0) {
            data.removeAt(at)
            notifyItemRemoved(at)
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(viewType, this)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        if (hasMore && position == 0) {
            loadHistoryListener?.loadHistory(data.firstOrNull { it.msgtime > 0 })
        }
        super.onBindViewHolder(holder, position, payloads)
    }
}
