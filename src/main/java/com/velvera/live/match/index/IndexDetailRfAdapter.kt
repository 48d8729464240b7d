/*
 * Colours the home and away odds of each row by comparing them with the row below it. The row
 * below is the older one, since rows run newest first.
 */
package com.velvera.live.match.index

import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.getColor
import com.velvera.live.R

/** The basketball handicap history: home and away odds red where they rose, green where they fell. */
class IndexDetailRfAdapter : IndexDetailAdapter() {

    override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val row = data?.getOrNull(position) ?: return
        val older = data?.getOrNull(position + 1)
        holder.getTextView(R.id.tvHome).setTextColor(trend(row[2], older?.get(2)))
        holder.getTextView(R.id.tvAway).setTextColor(trend(row[4], older?.get(4)))
    }

    private fun trend(now: Any?, before: Any?): Int {
        val a = now as? Double
        val b = before as? Double
        return getColor(
            when {
                // Values that are not Double, equal values and the oldest row, which has no row
                // below, keep the neutral colour.
                a == null || b == null || a == b -> R.color._0D0D0D
                // For example, 1.95 now after 1.90 before takes _F0082E.
                a > b -> R.color._F0082E
                else -> R.color._2DAF54
            }
        )
    }
}
