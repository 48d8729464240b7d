/*
 * Shows anchors with their portrait, nickname and a living marker. Assigning data calls
 * onDataChanged, and a row tap opens MemberDetailActivity for that anchor. The click listener is
 * registered in init and reads data at tap time, so it always sees the list that is current when
 * the tap happens.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.solrenor.im.detail.MemberDetailActivity
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.gone
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.IMAnchor

class HomeRankHostAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    companion object {
        const val WINY_AJAGFEF_SQIIVO_VGSZHRG = 804502340
    }
    init {
        setOnItemClickListener { view, position ->
            data?.get(position)?.let { item ->
                val id = item.free_id.toLong()
                MemberDetailActivity.start(view.context, id, id, "")
            }
        }
    }
    var data: List<IMAnchor>? = null
        set(value) {
            field = value
            this.onDataChanged()
        }

    override fun getItemViewType(position: Int) = R.layout.item_home_hot_anchor
    override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(viewType, this)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let { item ->
            holder.setOnClickListener()
            holder.getImageView(R.id.ivPortrait).load(item.portrait)
                holder.getTextView(R.id.tvName).text = item.nickname
            // item.living() decides whether the marker shows. gone removes the marker's space
            // entirely when the anchor is not live.
            if (item.living()) {
                holder.getImageView(R.id.living).visible()
            } else {
                holder.getImageView(R.id.living).gone()
            }
        }
    }

}
