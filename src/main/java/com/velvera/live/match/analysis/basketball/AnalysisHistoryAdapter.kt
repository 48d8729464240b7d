/*
 * Renders rows of a match list. Each row is a positional list of cells, read by fixed index and
 * bound to one shared item layout. Setting data replaces the rows and calls onDataChanged, and
 * getItemCount follows the list's size. For each row, onBindViewHolder fills the texts and colours
 * the two result pairs by their sub-result cells. It then colours the names and score from the
 * side of the teamId team and stripes the background by position.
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

/**
 * Binds positional rows of a match list. Column teamIdColumn holds a team id, and the name and score
 * colours follow the teamId team.
 */
class AnalysisHistoryAdapter(
    val teamIdColumn: Int,
    val teamId: Int
) : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * Only assigning a new list goes through this setter; changing the held list in place does not
     * call onDataChanged.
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
     * A null data list shows zero rows.
     */
    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull skips the bind when position is past the end of data, leaving the holder as it
        // was.
        data?.getOrNull(position)?.let {
            // Each row needs at least 19 cells and a cell at teamIdColumn. Cell 5 is a Double that
            // is multiplied by 1000 below before it goes to TimeFormatter. Cells 11 and 13 must be
            // Strings, so a null or a number there fails the cast.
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
            // Cells read as Any? go through toString, so a null cell shows the text "null".
            holder.getTextView(R.id.tvMatch).text = leagueName.toString()
            home.text = homeName.toString()
            scoreView.text = score
            holder.getTextView(R.id.tvSubScore).text = subScore
            away.text = awayName.toString()
            zs.text = zsResult.toString()
            subZs.text = subZsResult.toString()
            jq.text = jqResult.toString()
            subJq.text = subJqResult.toString()
            // Every branch sets a colour on both views, so a recycled holder never keeps the
            // colour of an earlier row. Only "赢" and "输" in cell 16 have their own colour; any
            // other value, null included, gives _2DAF54.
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
            // Cell 18 follows the same scheme: "大" gives _F0082E, "小" gives _3E7BED, and anything
            // else gives _2DAF54.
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

            // An empty score shows the names and score in white. A score such as "98-102" gives
            // homeScore 98 and awayScore 102.
            if (score.isNotEmpty()) {
                // A non-empty score is expected to have two integer parts around a dash, as both
                // values[0] and values[1] are read.
                val values = score.split("-")
                val homeScore = values[0].toInt()
                val awayScore = values[1].toInt()
                // Column teamIdColumn holds the team id; colours are from the view of the teamId team
                if ((it[teamIdColumn] as Double).toInt() == teamId) {
                    home.setTextColor(ColorUtils.getColor(R.color.white))
                    away.setTextColor(ColorUtils.getColor(R.color.roomOpacityColor))
                    // The teamId team is at home here, so a higher home score is its win.
                    if (homeScore > awayScore) {
                        scoreView.setTextColor(ColorUtils.getColor(R.color._F0082E))
                    } else if (homeScore < awayScore) {
                        scoreView.setTextColor(ColorUtils.getColor(R.color._3E7BED))
                    } else {
                        // A draw such as 100-100 gives _2DAF54 whichever side the teamId team is
                        // on.
                        scoreView.setTextColor(ColorUtils.getColor(R.color._2DAF54))
                    }
                } else {
                    // The teamId team is away here, so the score colours swap. For "98-102",
                    // homeScore < awayScore gives _F0082E.
                    home.setTextColor(ColorUtils.getColor(R.color.roomOpacityColor))
                    away.setTextColor(ColorUtils.getColor(R.color.white))
                    if (homeScore > awayScore) {
                        scoreView.setTextColor(ColorUtils.getColor(R.color._3E7BED))
                    } else if (homeScore < awayScore) {
                        scoreView.setTextColor(ColorUtils.getColor(R.color._F0082E))
                    } else {
                        scoreView.setTextColor(ColorUtils.getColor(R.color._2DAF54))
                    }
                }
            } else {
                home.setTextColor(ColorUtils.getColor(R.color.white))
                away.setTextColor(ColorUtils.getColor(R.color.white))
                scoreView.setTextColor(ColorUtils.getColor(R.color.white))
            }

            val container = holder.getView<View>(R.id.container)
            // Even positions get a transparent background and odd ones get _17191D, so position 0
            // is plain and position 1 is striped. Both branches set the colour, so a recycled view
            // is reset.
            if (position % 2 == 0) {
                container.setBackgroundColor(ColorUtils.getColor(R.color.transparent))
            } else {
                container.setBackgroundColor(ColorUtils.getColor(R.color._17191D))
            }

        }
    }
}
