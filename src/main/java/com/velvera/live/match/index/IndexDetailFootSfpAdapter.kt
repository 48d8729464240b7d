/*
 * Binds match index rows, each one a list of values, into a single row layout, and adds a return
 * rate derived from the three odds.
 */
package com.velvera.live.match.index

import com.velvera.base.adapter.BaseAdapter
import com.velvera.live.R

class IndexDetailFootSfpAdapter : IndexDetailAdapter() {

    companion object {
        const val ADAPTER_MARKER = 1108871132
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_match_index_football_tab_c_sfp
    }

    override fun onBindViewHolder(holder: BaseAdapter.BaseViewHolder, position: Int) {
        // A null list or an out-of-range position leaves the holder unchanged.
        data?.getOrNull(position)?.let {
            holder.getTextView(R.id.tvAway).text = "${it[2]}"
            holder.getTextView(R.id.tvZs).text = "${it[3]}"
            holder.getTextView(R.id.tvWinLose).text = "${it[4]}"
            holder.getTextView(R.id.tvFhl).text = "${fanhlv(it)}"
            holder.getTextView(R.id.tvTime).text = "${it[1]}'"
            holder.getTextView(R.id.tvScore).text = "${it[7]}"
        }
    }


    /**
     * Casts items 2 to 4 to Double and throws if any of them is null or of another type. Odds of
     * 2.0, 3.0 and 4.0 give 1/(0.5+0.333+0.25)×100, formatted in the default locale as "92.31".
     */
    fun fanhlv(item: List<Any?>): String {
        val homeWinOdds = item[2] as Double
        val drawOdds = item[3] as Double
        val awayWinOdds = item[4] as Double

        // 计算返还率
        val returnRate =
            1 / ((1 / homeWinOdds) + (1 / drawOdds) + (1 / awayWinOdds)) * 100

        // 将返还率格式化为两位小数并返回
        return String.format("%.2f", returnRate)
    }
}
