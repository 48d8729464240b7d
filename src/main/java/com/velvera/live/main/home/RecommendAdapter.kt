/*
 * Lists live rooms as plain rows with nothing in the header, and opens a room when a row is
 * tapped. The nested Adapter takes two source lists, recommended and playback, and merges them
 * into data whenever either one is set. The data setter then refreshes the rows. Each row shows a
 * rounded cover, the title, the anchor, the match name, a heat count and an icon chosen by the
 * live type.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.getString
import com.velvera.base.util.gone
import com.velvera.base.util.loadRound
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.entity.Live
import com.velvera.live.room.RoomActivity
import com.velvera.live.utils.getNumber

class RecommendAdapter : BaseHeaderAdapter<RecommendAdapter.Adapter>(Adapter()) {
    /**
     * Gives 0 as the header layout and binds nothing into the header, so all the shown content
     * comes from the nested adapter's rows.
     */
    override fun getHeaderLayout() = 0

    override fun bindHeader(holder: BaseViewHolder?) {}

    class Adapter : BaseAdapter<BaseViewHolder>() {

        var data: List<Live>? = null
            set(value) {
                field = value
                onDataChanged()
            }

        /**
         * Setting this list or playbackList rebuilds data from the current values of both lists.
         */
        var recommList: List<Live>? = null
            set(value) {
                field = value
                catList()
            }

        var playbackList: List<Live>? = null
            set(value) {
                field = value
                catList()
            }

        init {
            // Unlike binding, this path has no null check: getOrNull gives null for a missing row,
            // and that null is passed on to RoomActivity.start.
            setOnItemClickListener { view, position ->
                RoomActivity.start(view.context, data?.getOrNull(position))
            }
        }

        /**
         * Puts the recommended items first and the playback items after them, skipping null
         * entries; with 3 and 2 items, data gets 5 rows in that order, and a list that is still
         * null adds nothing.
         */
        private fun catList() {
            val newList = mutableListOf<Live>()
            recommList?.forEach {
                it?.let { newList.add(it) }
            }
            playbackList?.forEach {
                it?.let { newList.add(it) }
            }
            data = newList
        }

        override fun getItemViewType(position: Int): Int {
            // One layout for every row, and its id is the viewType handed to newBaseViewHolder.
            return R.layout.item_home_live_right
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return parent.newBaseViewHolder(viewType, this)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            data?.getOrNull(position)?.let { live: Live ->
                holder.run {
                    setOnClickListener()
                    loadRound(getImageView(R.id.ivCover), live.cover)
                    getTextView(R.id.tvName).text = live.title
                    getTextView(R.id.tvAnchor).text = live.nickName
                    getTextView(R.id.tvMatch).text = live.short_name_zh
                    // Formats heat with getNumber and appends the personSee label after it.
                    getTextView(R.id.tvMovie).text = getNumber(live.heat) + getString(R.string.personSee)
                    getImageView(R.id.imgGif).run {
                        // Made visible first because a recycled holder may still be hidden from an
                        // earlier row whose type had no icon.
                        visible()
                        // Types 1, 2 and 4 each get their own icon, and any other value hides the
                        // icon.
                        when (live.liveType) {
                            1 -> {
                                setImageResource(R.mipmap.ic_live_zb)
                            }
                            2 -> {
                                setImageResource(R.mipmap.ic_live_qy)
                            }
                            4 -> {
                                setImageResource(R.mipmap.ic_live_hf)
                            }
                            else -> {
                                gone()
                            }
                        }
                    }
                }
            }
        }
    }
}
