/*
 * Lists the room's activities as icons loaded from their img addresses, and a click on a row opens
 * its url. Both addresses go through WebUtil.getWebUrl. setData swaps the list and refreshes the
 * rows.
 */
package com.velvera.live.room.chat

import android.view.ViewGroup
import com.solrenor.lib.fim.FIMUtils
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.api.WebUtil

/**
 * The room's activity icons beside the chat; an icon opens its page.
 */
class LiveActivityAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var data: List<LiveActivity> = emptyList()

    init {
        // getOrNull drops a click whose position is no longer in the current list, for example
        // after setData has shrunk it.
        setOnItemClickListener { v, position ->
            data.getOrNull(position)?.let { FIMUtils.openUrl(v.context, WebUtil.getWebUrl(it.url)) }
        }
    }

    fun setData(list: List<LiveActivity>) {
        data = list
        onDataChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_room_activity, this)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setOnClickListener()
        holder.getImageView(R.id.ivActivity).load(WebUtil.getWebUrl(data[position].img))
    }
}
