package com.velvera.live.league

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.Model
import com.velvera.live.api.getBasketballRanking
import com.velvera.live.api.getBasketballStat
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.league.area.country.competition.CompetitionActivity
import com.velvera.live.league.stat.basketball.player.PlayerAdapter
import com.velvera.live.league.stat.basketball.team.TeamAdapter
import com.velvera.live.main.schedule.library.LeagueLibraryMatchAdapter
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LeagueTest {

    @Test
    fun leaguePage_fromTheCountrysCompetitions_tableAndRankings() {
        StandIn.connect()
        val country = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // start only records an intent on the country activity's shadow. The competition screen is
        // then built from that intent.
        CompetitionActivity.start(country, 1, "1", "c1", "England")
        val competitions = Robolectric.buildActivity(CompetitionActivity::class.java, shadowOf(country).nextStartedActivity).setup().get()
        val grid = competitions.findViewById<RecyclerView>(R.id.recycler_view)
        // The wait ends only once the grid has its loaded adapter and exactly one league.
        Screens.until { grid.adapter is LeagueLibraryMatchAdapter && grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        val toLeague = shadowOf(competitions).nextStartedActivity
        // The league's id is passed on as competitionId, the extra the next screen is built from.
        assertEquals("l1", toLeague.getStringExtra("competitionId"))

        val data = Robolectric.buildActivity(LeagueDataActivity::class.java, toLeague).setup().get()
        val table = data.findViewById<RecyclerView>(R.id.rvTable)
        val ranking = StandIn.first(Model.getBasketballRanking("l1")).map { "${it.win}-${it.lose}" }
        // The test waits for the first row's name as well as for the row count, so values are read
        // only after the rows are bound.
        Screens.until { table.childCount == ranking.size && table.getChildAt(0).findViewById<TextView>(R.id.tvName).text.isNotEmpty() }
        // Each row's value must read win-lose from the ranking, for example 10-3, in the same
        // order.
        assertEquals(ranking, (0 until table.childCount).map { table.getChildAt(it).findViewById<TextView>(R.id.tvValue).text.toString() })

        // The pager's fragments are taken in order: page 0 lists teams and page 1 lists players.
        val pages = (data.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).fragments
        // Both pages must have views before their lists can be read.
        Screens.until { pages.all { it.view != null } }
        // The list's adapter is a wrapper, and the real adapter is reached through its adapter
        // property.
        @Suppress("UNCHECKED_CAST")
        val teams = pages[0].requireView().findViewById<RecyclerView>(R.id.rvRanking).adapter as EmptyAdapter<TeamAdapter>
        @Suppress("UNCHECKED_CAST")
        val players = pages[1].requireView().findViewById<RecyclerView>(R.id.rvRanking).adapter as EmptyAdapter<PlayerAdapter>
        // a football league's figures, from its own matches
        val stat = StandIn.first(Model.getBasketballStat("l1", null)).also { assertTrue(it.teamStats!!.isNotEmpty()) }
        // Counts must match the stat lists exactly. The non-empty check above keeps the team count
        // from matching at zero.
        Screens.until { teams.adapter.itemCount == stat.teamStats!!.size && players.adapter.itemCount == stat.playerStats!!.size }
    }
}
