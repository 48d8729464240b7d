/*
 * Shows one basketball league on a single screen. The competition id from the intent goes into the
 * shared BasketballStatViewModel. A ViewPager with tabs holds the team and player ranking
 * fragments. A table list above the pages is filled from a separate ScoreRankingViewModel. Each
 * table row becomes a TeamStat whose value reads "wins-losses", and team details observed from
 * that same view model are handed to the table.
 */
package com.velvera.live.league

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.live.R
import com.velvera.live.entity.BasketballScoreRanking
import com.velvera.live.entity.TeamStat
import com.velvera.live.league.score.basketball.ScoreRankingViewModel
import com.velvera.live.league.stat.basketball.BasketballStatViewModel
import com.velvera.live.league.stat.basketball.player.PlayerFragment
import com.velvera.live.league.stat.basketball.team.TeamAdapter
import com.velvera.live.league.stat.basketball.team.TeamFragment

/** A basketball league's data: its table (won-lost), then team and player rankings, sharing one view model. */
class LeagueDataActivity : BaseTitleBarActivity<BasketballStatViewModel>() {

    companion object {
        /**
         * Both extras may be null; the screen then opens with no competition id and no title.
         */
        fun start(context: Context, competitionId: String?, name: String?) {
            context.startActivity(
                Intent(context, LeagueDataActivity::class.java)
                    .putExtra("competitionId", competitionId).putExtra("name", name)
            )
        }
    }

    /**
     * Exposes the activity's view model under a public, typed name.
     */
    val basketballStatViewModel: BasketballStatViewModel get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, before the pages are built and before the table request at the end of
        // onCreate reads it.
        viewModel.competitionId = intent.getStringExtra("competitionId")
        setContentView(R.layout.activity_league_data)
        title = intent.getStringExtra("name")
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = FragmentAdapter(supportFragmentManager, arrayListOf<Fragment>(TeamFragment(), PlayerFragment()))
        findViewById<TabLayout>(R.id.tabLayout).apply {
            setupWithViewPager(viewPager)
            // The titles are set after setupWithViewPager, because that call creates the tabs from
            // the adapter; before it, getTabAt finds nothing.
            getTabAt(0)?.setText(R.string.schedule_team_ranking)
            getTabAt(1)?.setText(R.string.schedule_player_ranking)
        }
        // TeamAdapter is reused to draw the table, with the win-loss text taking the place of a
        // statistic value.
        val table = TeamAdapter()
        findViewById<RecyclerView>(R.id.rvTable).adapter = table
        ViewModelProvider(this).get(ScoreRankingViewModel::class.java).apply {
            // Rows arrive typed as Any and are cast to Row. For example, win 30 and lose 12 become
            // the value "30-12"; a null list passes null to setData.
            ranking.observe(this@LeagueDataActivity) { rows ->
                table.setData(rows?.map { (it as BasketballScoreRanking.Row).let { row -> TeamStat().apply { teamId = row.teamId; value = "${row.win}-${row.lose}" } } })
            }
            // Team details arrive separately from the table rows and are given to the same
            // adapter.
            teams.observe(this@LeagueDataActivity) { table.setTeams(it) }
            getRanking(viewModel.competitionId)
        }
    }
}
