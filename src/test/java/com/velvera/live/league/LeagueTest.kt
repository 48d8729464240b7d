package com.velvera.live.league

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.Model
import com.velvera.live.api.getBasketballStat
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.league.area.AreaCompetitionFragment
import com.velvera.live.league.area.country.CountryAdapter
import com.velvera.live.league.area.country.competition.CompetitionActivity
import com.velvera.live.league.score.basketball.ScoreRankingViewModel
import com.velvera.live.league.stat.basketball.player.PlayerAdapter
import com.velvera.live.league.stat.basketball.team.TeamAdapter
import com.velvera.live.main.schedule.library.LeagueLibraryMatchAdapter
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LeagueTest {

    @Test
    fun leaguePages_countriesCompetitionsAndRankings() {
        val area = Screens.show(AreaCompetitionFragment.newInstance(1, "1"))
        val countries = area.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        Screens.until { (countries.adapter as CountryAdapter).data?.map { it.nameZh } == listOf("England", "Spain") && countries.childCount == 2 }
        countries.getChildAt(0).performClick()
        val toCountry = Screens.started(area)
        assertEquals(CompetitionActivity::class.java.name, toCountry.component!!.className)

        val competitions = Robolectric.buildActivity(CompetitionActivity::class.java, toCountry).setup().get()
        val grid = competitions.findViewById<RecyclerView>(R.id.recycler_view)
        Screens.until { grid.adapter is LeagueLibraryMatchAdapter && grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        val toLeague = shadowOf(competitions).nextStartedActivity
        assertEquals("l1", toLeague.getStringExtra("competitionId"))

        val intent = Intent(RuntimeEnvironment.getApplication(), LeagueDataActivity::class.java).putExtra("competitionId", "l3")
        val data = Robolectric.buildActivity(LeagueDataActivity::class.java, intent).setup().get()
        val pages = (data.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).fragments
        Screens.until { pages.all { it.view != null } }
        @Suppress("UNCHECKED_CAST")
        val teams = pages[0].requireView().findViewById<RecyclerView>(R.id.rvRanking).adapter as EmptyAdapter<TeamAdapter>
        @Suppress("UNCHECKED_CAST")
        val players = pages[1].requireView().findViewById<RecyclerView>(R.id.rvRanking).adapter as EmptyAdapter<PlayerAdapter>
        val stat = StandIn.first(Model.getBasketballStat("l3", null))
        Screens.until { teams.adapter.itemCount == stat.teamStats!!.size && players.adapter.itemCount == stat.playerStats!!.size }
    }

    @Test
    fun leagueRanking_loadsTheTableThenItsTeams() {
        StandIn.connect()
        val vm = ScoreRankingViewModel()
        vm.getRanking("l3")
        Screens.until { vm.teams.value != null }
        val ids = vm.ranking.value!!.map { (it as com.velvera.live.entity.BasketballScoreRanking.Row).teamId }
        // Wins first, then fewest losses: Metro Knights 2-0, Lakeside Hawks 2-1, Bay Comets 0-1, Desert Suns 0-2
        assertEquals(listOf("t7b", "t6a", "t7a", "t6b"), ids)
        assertEquals(ids.toSet(), vm.teams.value!!.map { it.id }.toSet())
    }
}
