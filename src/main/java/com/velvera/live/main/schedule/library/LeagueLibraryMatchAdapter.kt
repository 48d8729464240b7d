/*
 * Shows competitions as logo-and-name cells and opens LeagueDataActivity for the tapped one.
 * setData replaces the whole list and redraws it.
 */
package com.velvera.live.main.schedule.library

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Competition
import com.velvera.live.league.LeagueDataActivity

/** The competitions of the league library as a grid; a tap opens the competition's data. */
class LeagueLibraryMatchAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var items: List<Competition>? = null

    init {
        // Looks the item up at tap time, so a stale position after a data change yields nothing
        // rather than a crash.
        setOnItemClickListener { view, position ->
            items?.getOrNull(position)?.let { LeagueDataActivity.start(view.context, it.id, it.nameZh) }
        }
    }

    fun setData(list: List<Competition>?) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_league_library, this)

    /**
     * No list yet means no cells.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        items?.getOrNull(position)?.let {
            // Attaches the row to the item click listener set in init.
            holder.setOnClickListener()
            holder.getImageView(R.id.ivLogo).load(it.logo)
            holder.getTextView(R.id.tvName).text = it.nameZh
        }
    }
}
