/*
 * Renders the same positional rows into the same item layout as a list adapter. It colours the
 * names and score only by which side scored more, with no team to follow. Setting data replaces
 * the rows and calls onDataChanged. onBindViewHolder reads fixed cell indexes, colours the two
 * result pairs by their sub-result cells and stripes the background by position.
 */
package com.velvera.live.match.analysis.basketball

import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ColorUtils
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.TimeFormatter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.toInt
import com.velvera.live.R

class AnalysisVSAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * Assigning a new list refreshes through onDataChanged; in-place edits to the held list do
     * not.
     */
    var data: MutableList<MutableList<Any?>>? = null
        set(value) {
            field = value
            onDataChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return newBaseViewHolder(parent, R.layout.item_match_basketball_analysis_latest_zj, this)
    }

    /**
     * There are zero rows while data is null.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A position past the end of data binds nothing.
        data?.getOrNull(position)?.let {
            // Each row needs at least 19 cells. Cell 5 is a Double that is multiplied by 1000 for
            // TimeFormatter, and cells 11 and 13 must be non-null Strings or the cast fails.
            val leagueTime = it[5] as Double
            val leagueName = it[3]
            val homeName = it[8]
            val score = it[11] as String
            val subScore = it[13] as String
            val awayName = it[10]
            val zsResult = it[15]
            val subZsResult = it[16]
            val jqResult = it[17]
            val subJqResult = it[18]

            val home = holder.getTextView(R.id.tvHome)
            val away = holder.getTextView(R.id.tvAway)
            val scoreView = holder.getTextView(R.id.tvScore)
            val zs = holder.getTextView(R.id.tvZs)
            val subZs = holder.getTextView(R.id.tvSubZs)
            val jq = holder.getTextView(R.id.tvJq)
            val subJq = holder.getTextView(R.id.tvSubJq)

            holder.getTextView(R.id.tvTime).text =
                TimeFormatter.format(leagueTime.toLong() * 1000, "yyyy/MM/dd")
            // Untyped cells use toString, which shows "null" for a null cell.
            holder.getTextView(R.id.tvMatch).text = leagueName.toString()
            home.text = homeName.toString()
            scoreView.text = score
            holder.getTextView(R.id.tvSubScore).text = subScore
            away.text = awayName.toString()
            zs.text = zsResult.toString()
            subZs.text = subZsResult.toString()
            jq.text = jqResult.toString()
            subJq.text = subJqResult.toString()
            // Only "赢" and "输" in cell 16 get their own colour; anything else, null included,
            // falls to _2DAF54. Every branch sets both views, so recycled holders are reset.
            if (subZsResult == "赢") {
                zs.setTextColor(ColorUtils.getColor(R.color._F0082E))
                subZs.setTextColor(ColorUtils.getColor(R.color._F0082E))
            } else if (subZsResult == "输") {
                zs.setTextColor(ColorUtils.getColor(R.color._3E7BED))
                subZs.setTextColor(ColorUtils.getColor(R.color._3E7BED))
            } else {
                zs.setTextColor(ColorUtils.getColor(R.color._2DAF54))
                subZs.setTextColor(ColorUtils.getColor(R.color._2DAF54))
            }
            // Cell 18 follows the same scheme with "大" and "小".
            if (subJqResult == "大") {
                jq.setTextColor(ColorUtils.getColor(R.color._F0082E))
                subJq.setTextColor(ColorUtils.getColor(R.color._F0082E))
            } else if (subJqResult == "小") {
                jq.setTextColor(ColorUtils.getColor(R.color._3E7BED))
                subJq.setTextColor(ColorUtils.getColor(R.color._3E7BED))
            } else {
                jq.setTextColor(ColorUtils.getColor(R.color._2DAF54))
                subJq.setTextColor(ColorUtils.getColor(R.color._2DAF54))
            }

            // An empty score shows the names and score in white. "98-102" splits into
            // homeScore 98 and awayScore 102.
            if (score.isNotEmpty()) {
                // The score needs two integer parts around a dash, since both values[0] and
                // values[1] are read.
                val values = score.split("-")
                val homeScore = values[0].toInt()
                val awayScore = values[1].toInt()
                // The side with the higher score is shown white and the other side
                // roomOpacityColor. For 98-102 the second branch runs, so the away name is white
                // and the score is _3E7BED.
                if (homeScore > awayScore) {
                    home.setTextColor(ColorUtils.getColor(R.color.white))
                    away.setTextColor(ColorUtils.getColor(R.color.roomOpacityColor))
                    scoreView.setTextColor(ColorUtils.getColor(R.color._F0082E))
                } else if (homeScore < awayScore) {
                    home.setTextColor(ColorUtils.getColor(R.color.roomOpacityColor))
                    away.setTextColor(ColorUtils.getColor(R.color.white))
                    scoreView.setTextColor(ColorUtils.getColor(R.color._3E7BED))
                } else {
                    // A draw such as 100-100 keeps both names white and gives the score _2DAF54.
                    home.setTextColor(ColorUtils.getColor(R.color.white))
                    away.setTextColor(ColorUtils.getColor(R.color.white))
                    scoreView.setTextColor(ColorUtils.getColor(R.color._2DAF54))
                }
            } else {
                home.setTextColor(ColorUtils.getColor(R.color.white))
                away.setTextColor(ColorUtils.getColor(R.color.white))
                scoreView.setTextColor(ColorUtils.getColor(R.color.white))
            }

            val container = holder.getView<View>(R.id.container)
            // Even positions are transparent and odd ones are _17191D. Both branches set the
            // colour, so a reused view loses the old stripe.
            if (position % 2 == 0) {
                container.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
            } else {
                container.setBackgroundColor(ColorUtils.getColor(R.color._17191D))
            }

        }
    }
}
