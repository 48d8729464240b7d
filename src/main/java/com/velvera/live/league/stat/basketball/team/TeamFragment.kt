/*
 * Shows team rankings in a refreshable fragment that uses the basketball stat view model held by
 * the hosting LeagueDataActivity. When a type is picked in the type row, onTypeChanged requests
 * team stats of that type. Team stats and teams are observed and passed to the ranking adapter.
 * Refreshing reloads through getBasketballStat.
 */
package com.velvera.live.league.stat.basketball.team

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.RefreshFragment
import com.velvera.live.R
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.league.LeagueDataActivity
import com.velvera.live.league.stat.StatTypeAdapter
import com.velvera.live.league.stat.basketball.BasketballStatViewModel

class TeamFragment :
    RefreshFragment<BasketballStatViewModel>(), StatTypeAdapter.OnTypeChangedListener {
    private val typeAdapter: StatTypeAdapter by lazy {
        StatTypeAdapter(
            StatTypeAdapter.BASKETBALL_TEAM,
            this
        )
    }
    private val adapter: EmptyAdapter<TeamAdapter> by lazy {
        EmptyAdapter(TeamAdapter())
    }


    override fun createViewModel() =
        (activity as? LeagueDataActivity)?.basketballStatViewModel


    override fun getContentLayout(): Int = R.layout.fragment_team_ranking

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        // The value column header uses the changJun string, the same one the player list uses.
        requireView().findViewById<TextView>(R.id.tvValue).text =
            getString(R.string.changJun)
        (requireView().findViewById(R.id.rvType) as RecyclerView).adapter =
            typeAdapter
        (requireView().findViewById(R.id.rvRanking) as RecyclerView).adapter =
            adapter

        // These observers follow this fragment's lifecycle, so updates stop once it is destroyed.
        viewModel.teamStat.observe(this) {
            adapter.adapter.setData(it)
        }

        viewModel.teams.observe(this) {
            adapter.adapter.setTeams(it)
        }

        refresh(null)
    }

    /**
     * The first load calls this with a null view, and a user refresh calls it as well.
     */
    override fun refresh(view: View?) {
        super.refresh(view)
        viewModel.getBasketballStat()
    }

    override fun onTypeChanged(type: String) {
        viewModel.getTeamStat(type)
    }
}
