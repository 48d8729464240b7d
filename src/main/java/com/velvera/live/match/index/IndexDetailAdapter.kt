package com.velvera.live.match.index

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

/**
 * One company's odds history, newest first. Each row is positional: 1 minute, 2-4 the three
 * values (home, line, away), 7 the score then. The view type is the row layout.
 */
open class IndexDetailAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    var data: List<List<Any?>>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemViewType(position: Int): Int = R.layout.item_index_detail

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(viewType, this)

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let {
            holder.getTextView(R.id.tvTime).text = "${it[1]}'"
            holder.getTextView(R.id.tvScore).text = "${it[7]}"
            holder.getTextView(R.id.tvHome).text = "${it[2]}"
            holder.getTextView(R.id.tvLine).text = "${it[3]}"
            holder.getTextView(R.id.tvAway).text = "${it[4]}"
        }
    }
}
