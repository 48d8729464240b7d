/*
 * Lists match statistics, keeping only the stat types that have a name in NAMES. Each row shows
 * the name, the home and away values, and a bar filled to the home share of their total.
 */
package com.velvera.live.match.realtime.football

import android.view.ViewGroup
import android.widget.ProgressBar
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.MatchDetail

/** The full statistics: name, home and away value, and the home share as a bar. */
class DataAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    companion object {
        /**
         * These entries also act as setData's filter. A stat type missing here is never shown,
         * which is what keeps NAMES.getValue in onBindViewHolder from throwing.
         */
        private val NAMES = mapOf(
            2 to R.string.schedule_stat_corner, 3 to R.string.schedule_event_yellow, 4 to R.string.schedule_event_red,
            21 to R.string.schedule_stat_shot_on, 22 to R.string.schedule_stat_shot_off,
            23 to R.string.schedule_stat_attack, 24 to R.string.schedule_stat_danger, 25 to R.string.schedule_stat_possession
        )
    }

    private var stats: List<MatchDetail.Stat>? = null

    fun setData(list: List<MatchDetail.Stat>?) {
        stats = list?.filter { it.type in NAMES }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_match_stat, this)

    override fun getItemCount(): Int = stats?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val stat = stats?.getOrNull(position) ?: return
        val home = stat.home ?: 0
        val away = stat.away ?: 0
        holder.getTextView(R.id.tvName).setText(NAMES.getValue(stat.type))
        holder.getTextView(R.id.tvHome).text = "$home"
        holder.getTextView(R.id.tvAway).text = "$away"
        holder.getView<ProgressBar>(R.id.progress).apply {
            // Null values count as 0. With both at 0 the bar is set to 1 of 2, an even split
            // rather than an empty bar. For example, home 3 and away 1 give progress 3 of 4.
            max = if (home + away == 0) 2 else home + away
            progress = if (home + away == 0) 1 else home
        }
    }
}
