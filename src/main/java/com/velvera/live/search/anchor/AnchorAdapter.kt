/*
 * Shows anchor search results as a list. Each row shows the anchor's portrait, name, fan count and
 * a subscribe button, and tapping a row opens that anchor's room.
 */
package com.velvera.live.search.anchor

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.util.getString
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Anchor
import com.velvera.live.entity.Live
import com.velvera.live.room.RoomActivity

class AnchorAdapter : BaseAdapter<BaseViewHolder>() {
    /**
     * Replacing the list redraws every row, and a null list shows no rows.
     */
    var data: List<Live>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(R.layout.item_search_result_anchor, this)
    }

    init {
        // A position outside the list passes a null room id instead of throwing.
        setOnItemClickListener { view, position ->
            RoomActivity.start(view.context, data?.getOrNull(position)?.roomId)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            holder.setOnClickListener()
            holder.addOnChildClickListener(R.id.buttonSubscribe)
            holder.getImageView(R.id.ivPortrait).load(item.portrait, R.mipmap.logo)
            holder.getTextView(R.id.tvName).text = item.nickname
            // The text is the fans label, a space, then the count, for example the label followed
            // by 120.
            holder.getTextView(R.id.tvFans).text = "${R.string.fansNum.getString()} ${item.fansNumber}"
            // Sets the subscribe button's state for this anchor through Anchor's extension, keyed
            // by the user id as a string.
            with(Anchor) { holder.getView(R.id.buttonSubscribe).isAnchorStar("${item.userId}") }
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
}
