/*
 * Feeds a RecyclerView from one mixed list in which a RoomInfo row uses the offline-anchor layout
 * and Live rows use recommendation cards. setRoomInfo resets the list to that single header, and
 * setLive appends lives after it. Calling them in that order keeps the header first. Tapping a
 * Live card opens RoomActivity for that live.
 */
package com.velvera.live.room

import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.widget.RoundRectLayout
import com.velvera.live.R
import com.velvera.live.entity.Live
import com.velvera.live.entity.RoomInfo
import android.view.ViewGroup

class BannerAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    /**
     * Items are typed Any. Only RoomInfo and Live items get bound content; any other type gets the
     * recommend layout with nothing bound.
     */
    val data by lazy {
        arrayListOf<Any>()
    }

    init {
        // Taps on the RoomInfo row or on out-of-range positions are ignored.
        setOnItemClickListener { v, position ->
            (data.getOrNull(position) as? Live)?.run {
                RoomActivity.start(v.context, this)
            }
        }
    }

    fun setRoomInfo(roomInfo: RoomInfo) {
        data.clear()
        data.add(0, roomInfo)
        notifyDataSetChanged()
    }

    fun setLive(rooms: MutableList<Live>?) {
        rooms?.let {
            // Appends without clearing, so repeated calls add duplicate entries; a null list
            // leaves the data and the display unchanged.
            data.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate it directly.
        return if (data[position] is RoomInfo) {
            R.layout.item_anchor_offline
        } else {
            R.layout.item_anchor_offline_recommend
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(viewType, this)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data.getOrNull(position)?.let {
            if (it is RoomInfo) {
                holder.getImageView(R.id.ivPortrait).load(it.portrait)
            } else if (it is Live) {
                // Only Live rows call this, which matches the click handler acting only on Live
                // items.
                holder.setOnClickListener()
                holder.getImageView(R.id.ivBanner).load(
                    it.cover
                )
                // living() picks the green "living" badge; any other state shows the grey "rest"
                // badge.
                if (it.living()) {
                    holder.getTextView(R.id.tvStatus).setText(R.string.living)
                    (holder.getView(R.id.statusView) as RoundRectLayout).setColor(
                        getColor(R.color._8CF63E)
                    )
                } else {
                    holder.getTextView(R.id.tvStatus).setText(R.string.rest)
                    (holder.getView(R.id.statusView) as RoundRectLayout).setColor(
                        getColor(R.color._CCCCCC)
                    )
                }
                holder.getTextView(R.id.tvName).text = it.title
                holder.getTextView(R.id.tvWatching).text = "${it.heat}"
            }
        }
    }
}
