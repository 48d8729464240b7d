/*
 * Shows player rankings in a refreshable fragment that shares its view model with the hosting
 * LeagueDataActivity. When a type is picked in the type row, onTypeChanged asks the view model for
 * player stats of that type. Player stats, teams and players arrive through three LiveData
 * streams, and each is handed to the ranking adapter when it changes.
 */
package com.velvera.live.league.stat.basketball.player

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.RefreshFragment
import com.velvera.live.R
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.league.LeagueDataActivity
import com.velvera.live.league.stat.StatTypeAdapter
import com.velvera.live.league.stat.basketball.BasketballStatViewModel

class PlayerFragment :
    RefreshFragment<BasketballStatViewModel>(), StatTypeAdapter.OnTypeChangedListener {
    /**
     * Built on first access, with this fragment as its listener for type changes.
     */
    private val typeAdapter: StatTypeAdapter by lazy {
        StatTypeAdapter(
            StatTypeAdapter.BASKETBALL_PLAYER,
            this
        )
    }
    private val adapter: EmptyAdapter<PlayerAdapter> by lazy {
        EmptyAdapter(PlayerAdapter())
    }

    /**
     * Returns null when the host is not a LeagueDataActivity.
     */
    override fun createViewModel() =
        (activity as? LeagueDataActivity)?.basketballStatViewModel

    override fun getContentLayout(): Int = R.layout.fragment_player_ranking

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        requireView().findViewById<TextView>(R.id.tvValue).text =
            getString(R.string.changJun)
        (requireView().findViewById(R.id.rvType) as RecyclerView).adapter =
            typeAdapter
        (requireView().findViewById(R.id.rvRanking) as RecyclerView).adapter =
            adapter

        // These observers follow this fragment's lifecycle, so updates stop once it is destroyed.
        viewModel.playerStat.observe(this) {
            adapter.adapter.setData(it)
        }

        viewModel.teams.observe(this) {
            adapter.adapter.setTeams(it)
        }

        viewModel.players.observe(this) {
            adapter.adapter.setPlayers(it)
        }

        // Loads data once, after the observers are registered, so the first results reach the
        // adapter.
        refresh(null)
    }

    override fun refresh(view: View?) {
        super.refresh(view)
        viewModel.getBasketballStat()
    }

    override fun onTypeChanged(type: String) {
        viewModel.getPlayerStat(type)
    }
}
