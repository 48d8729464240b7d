/*
 * Shows the home and away line-ups of a football match in the room, each in its own LineupAdapter
 * fed by one of TeamViewModel's two LiveData fields. The team names come from RoomActivity, and
 * the players are fetched once when the view is created. newTeamFragment chooses between this
 * fragment and the basketball one by match type.
 */
package com.velvera.live.match.team.football

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.BasketballPlayer
import com.velvera.live.match.team.basketball.TeamViewModel
import com.velvera.live.room.RoomActivity

/** The room's team tab of a football match: both line-ups, starters first. */
class TeamFragment : BaseFragment<TeamViewModel>() {

    companion object {
        /** Type 2 gives the basketball box score; any other type the football line-ups. */
        fun newTeamFragment(matchType: Int?): Fragment = when (matchType) {
            // The basketball class has the same simple name, so it is written out in full.
            2 -> com.velvera.live.match.team.basketball.TeamFragment()
            else -> TeamFragment()
        }
    }

    /**
     * Null outside a RoomActivity. The names are then blank and the request goes out with a null
     * type and id.
     */
    private val room get() = activity as? RoomActivity

    /**
     * The adapters are created with the fragment, not with its view, so a recreated view shows
     * their old data until the new fetch arrives.
     */
    private val homeAdapter = LineupAdapter()
    private val awayAdapter = LineupAdapter()

    override fun getContentLayout(): Int = R.layout.fragment_match_lineup

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        findViewById<TextView>(R.id.tvHome).text = room?.homeName
        findViewById<TextView>(R.id.tvAway).text = room?.awayName
        findViewById<RecyclerView>(R.id.rvHome).adapter = homeAdapter
        findViewById<RecyclerView>(R.id.rvAway).adapter = awayAdapter
        viewModel.homePlayers.observe(viewLifecycleOwner) { homeAdapter.setData(it) }
        viewModel.awayPlayers.observe(viewLifecycleOwner) { awayAdapter.setData(it) }
        viewModel.getPlayers(room?.matchType, room?.matchId)
    }

    private class LineupAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        private var players: List<BasketballPlayer> = emptyList()

        fun setData(list: List<BasketballPlayer>?) {
            // Players whose start is "0" sort first. sortedBy is stable, so each group keeps the
            // server's order, and a null list empties the adapter.
            players = list.orEmpty().sortedBy { if (it.start == "0") 0 else 1 }
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_lineup, this)

        override fun getItemCount(): Int = players.size

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val player = players[position]
            holder.getTextView(R.id.tvNumber).text = player.number
            holder.getTextView(R.id.tvName).text = player.name
        }
    }
}
