/*
 * Binds a match's host list into rows of portrait and name. The match is fixed at construction, so
 * a changed host list shows only after the owner notifies the adapter.
 */
package com.velvera.live.main.schedule

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Match

/** The anchors streaming a match (its host rooms): portrait and name. */
class StreamingAnchorAdapter(private val match: Match) : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_streaming_anchor, this)

    /**
     * A null host list counts as no rows.
     */
    override fun getItemCount(): Int = match.host?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        match.host?.getOrNull(position)?.let {
            holder.getImageView(R.id.ivPortrait).load(it.portrait, R.mipmap.default_head)
            // Falls back to nickName when nickname is null.
            holder.getTextView(R.id.tvName).text = it.nickname ?: it.nickName
        }
    }
}
