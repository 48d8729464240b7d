/*
 * Shows leagues in a list and tracks one selected league. The selection changes either when a row
 * is clicked or when new data no longer contains it. Each real change is reported to
 * leagueChangedListener. The selected row gets its own background, and the first row uses a
 * separate layout.
 */
package com.velvera.live.main.subscribe.match

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.League

class LeagueAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    interface LeagueChangedListener {
        fun onLeagueChanged(league: League?)
    }

    var leagueChangedListener: LeagueChangedListener? = null

    /**
     * Equality decides whether the selection changed, so the listener fires only on a real change.
     * The list is redrawn every time, which keeps row backgrounds in step with the selection.
     */
    var league: League? = null
        set(value) {
            if (field != value) {
                field = value
                leagueChangedListener?.onLeagueChanged(value)
            }
            notifyDataSetChanged()
        }

    var data: List<League>? = null
        set(value) {
            field = value
            val current = league
            // The current selection is kept if it still appears in the new list. Otherwise the
            // first entry is selected, or null for an empty or null list, which also notifies the
            // listener. Example: with A selected, new data [B, C] selects B.
            if (current != null && (value?.indexOf(current) ?: -1) >= 0) {
                notifyDataSetChanged()
            } else {
                league = value?.getOrNull(0)
            }
        }

    init {
        // A position outside the data gives a null selection.
        setOnItemClickListener { _, position ->
            league = data?.getOrNull(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type is the layout id itself, and onCreateViewHolder passes it straight to
        // newBaseViewHolder.
        return if (position == 0) R.layout.item_subscribe_match_league_first else R.layout.item_subscribe_match_league
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.BaseViewHolder {
        return parent.newBaseViewHolder(viewType, this)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let {
            holder.setOnClickListener()
            holder.getImageView(R.id.ivLogo).load(it.logo)
            holder.getTextView(R.id.tvName).text = it.name
            holder.getTextView(R.id.tvCount).text = "${it.count}场"
            // The selected background is chosen by equality with the current league.
            holder.itemView.setBackgroundResource(if (league == it) R.drawable.shape_subscribe_league_selected else R.drawable.shape_subscribe_league)
        }
    }
}
