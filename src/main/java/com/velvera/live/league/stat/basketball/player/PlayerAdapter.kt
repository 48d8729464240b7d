/*
 * Shows a player ranking as rows of rank, portrait, player name, team name and value. The ranking,
 * the league's teams and its players arrive through three separate setters in any order. The two
 * lookup lists are turned into maps keyed by id so each row can find its player and team. Each
 * setter redraws every row, so names and logos fill in as their lists arrive.
 */
package com.velvera.live.league.stat.basketball.player

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.Player
import com.velvera.live.entity.PlayerStat
import com.velvera.live.entity.TeamInfo

/** A league's players ranked by one statistic: rank, player, team and value. */
class PlayerAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var stats: List<PlayerStat>? = null

    private var teams: Map<String?, TeamInfo> = emptyMap()

    private var players: Map<String?, Player> = emptyMap()

    fun setData(playerStat: List<PlayerStat>?) {
        stats = playerStat
        notifyDataSetChanged()
    }

    fun setTeams(list: List<TeamInfo>?) {
        // When ids repeat, the last entry wins; a null list empties the map, so team names show
        // blank.
        teams = list.orEmpty().associateBy { it.id }
        notifyDataSetChanged()
    }

    fun setPlayers(list: List<Player>?) {
        players = list.orEmpty().associateBy { it.id }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_stat_ranking, this)

    override fun getItemCount(): Int = stats?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val stat = stats?.getOrNull(position) ?: return
        // A player missing from the map passes null to the image load and leaves the name empty.
        val player = players[stat.playerId]
        // The rank comes from list order: position 0 shows 1, position 9 shows 10.
        holder.getTextView(R.id.tvNumber).text = "${position + 1}"
        holder.getImageView(R.id.ivLogo).load(player?.logo)
        holder.getTextView(R.id.tvName).text = player?.nameZh
        holder.getTextView(R.id.tvTeam).text = teams[stat.teamId]?.nameZh
        holder.getTextView(R.id.tvValue).text = stat.value
    }
}
