/*
 * Shows a row of statistic names for the given kind: both basketball kinds get the five basketball
 * names, and any other kind gets the football team list. One position is selected at a time. A
 * click on a different item moves the selection, redraws the row, and passes that item's name to
 * the listener.
 */
package com.velvera.live.league.stat

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

/** The statistic types of a ranking as a row of chips; picking one tells the listener. */
class StatTypeAdapter(kind: Int, private val listener: OnTypeChangedListener) :
    BaseAdapter<BaseAdapter.BaseViewHolder>() {

    companion object {
        const val BASKETBALL_TEAM = 1
        const val BASKETBALL_PLAYER = 2
        const val GOALS = "进球"

        private val BASKETBALL_TYPES = listOf("得分", "篮板", "助攻", "抢断", "盖帽")
    }

    interface OnTypeChangedListener {
        fun onTypeChanged(type: String)
    }

    private val types: List<String> = when (kind) {
        BASKETBALL_TEAM, BASKETBALL_PLAYER -> BASKETBALL_TYPES
        else -> FootballTeamStatTypes()
    }

    /**
     * Starts at the first type without telling the listener; only later changes are reported.
     */
    private var selected = 0

    init {
        setOnItemClickListener { _, position ->
            if (position != selected) {
                selected = position
                notifyDataSetChanged()
                listener.onTypeChanged(types[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_stat_type, this)

    override fun getItemCount(): Int = types.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setOnClickListener()
        holder.getTextView(R.id.tvName).apply {
            text = types[position]
            // Only the text view at the selected position is marked as selected.
            isSelected = position == selected
        }
    }
}
