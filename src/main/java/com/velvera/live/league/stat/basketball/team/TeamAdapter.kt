/*
 * Shows a team ranking as rows of rank, logo, team name and value, using the same row layout as
 * the player ranking. The ranking and the league's teams come through separate setters. The teams
 * are mapped by id so each row finds its name and logo, and each setter redraws every row.
 */
package com.velvera.live.league.stat.basketball.team

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.TeamInfo
import com.velvera.live.entity.TeamStat

/** A league's teams ranked by one statistic: rank, team and value. */
class TeamAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * Entries may be null; a null entry makes onBindViewHolder return before setting any view.
     */
    private var stats: List<TeamStat?>? = null

    private var teams: Map<String?, TeamInfo> = emptyMap()

    fun setData(teamStat: List<TeamStat?>?) {
        stats = teamStat
        notifyDataSetChanged()
    }

    fun setTeams(list: List<TeamInfo>?) {
        teams = list.orEmpty().associateBy { it.id }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_stat_ranking, this)

    override fun getItemCount(): Int = stats?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val stat = stats?.getOrNull(position) ?: return
        val team = teams[stat.teamId]
        holder.getTextView(R.id.tvNumber).text = "${position + 1}"
        holder.getImageView(R.id.ivLogo).load(team?.logo)
        holder.getTextView(R.id.tvName).text = team?.nameZh
        // The shared row layout has a team column. Team rows clear it so a recycled view shows no
        // leftover text.
        holder.getTextView(R.id.tvTeam).text = null
        holder.getTextView(R.id.tvValue).text = stat.value
    }
}
