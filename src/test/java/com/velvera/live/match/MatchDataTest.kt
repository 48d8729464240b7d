/*
 * Opens RoomActivity rooms on their odds, analysis and team tabs and checks the rows against the
 * same Model and TeamViewModel calls made directly. setUp connects through Mine and turns analysis
 * and history on in the server config before any room opens. tearDown closes the last room and
 * exits the user. The basketball tests point a live room at another match by editing
 * backend.store, and they put the old values back in finally so later tests see the room
 * unchanged.
 */
package com.velvera.live.match

import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solrenor.im.ImScreens
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.toInt
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getIndex
import com.velvera.live.api.getIndexDetail
import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.User
import com.velvera.live.match.analysis.football.NAnalysisFragment
import com.velvera.live.match.index.IndexDetailActivity_bak
import com.velvera.live.match.index.IndexDetailFootSfpAdapter
import com.velvera.live.match.index.IndexFootballFragment
import com.velvera.live.match.team.basketball.TeamViewModel
import com.velvera.live.main.mine.Mine
import com.velvera.live.room.RoomActivity
import com.velvera.net.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class MatchDataTest : ImScreens() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the room opened by room() so that tearDown can close it; it stays null in tests that
     * open no room.
     */
    private var controller: ActivityController<RoomActivity>? = null

    @Before
    fun setUp() {
        Mine.connect()
        // The fetched config gets isHasAnalysis and isHasHistory set to 1 before it is published
        // to GlobalViewModel.
        GlobalViewModel.serverConfig.value = StandIn.first(Model.api.serverConfig().unwrap()).apply { isHasAnalysis = 1; isHasHistory = 1 }
    }

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        User.exit()
    }

    /** Opens the live room on its match's data tab with this title. */
    private fun room(roomId: Int, title: Int): RoomActivity {
        RoomActivity.start(app, roomId = roomId)
        // RoomActivity.start only records an intent under Robolectric; the activity is then built
        // from that intent so it receives the same extras.
        controller = Robolectric.buildActivity(RoomActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val room = controller!!.get()
        val tabs = room.findViewById<TabLayout>(R.id.tabLayout)
        val name = { i: Int -> tabs.getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvName)?.text }
        // Waits until some tab's tvName shows the title, then selects the first such tab.
        Screens.until { (0 until tabs.tabCount).any { name(it) == room.getString(title) } }
        tabs.getTabAt((0 until tabs.tabCount).first { name(it) == room.getString(title) })!!.select()
        return room
    }

    /**
     * Returns the RecyclerView with this id inside the first fragment of type T, or null while
     * that fragment or its view is absent, which suits polling waits.
     */
    private inline fun <reified T : Fragment> RoomActivity.list(id: Int) =
        supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view?.findViewById<RecyclerView>(id)

    @Test
    fun oddsSheet_tapACompanyThenItsTabs() {
        val room = room(30001, R.string.tabIndex)
        // The company at index 0 for match m1 of type 1 is the row expected at the top once the
        // data arrives.
        val company = StandIn.first(Model.getIndex(1, "m1"))[0]
        // the empty row stands first until the companies arrive
        Screens.until { room.list<IndexFootballFragment>(R.id.recycler_view)?.getChildAt(0)?.findViewById<TextView>(R.id.tvName)?.text == company.companyName }
        room.list<IndexFootballFragment>(R.id.recycler_view)!!.getChildAt(0).performClick()
        Screens.until { room.supportFragmentManager.findFragmentByTag("IndexDetailActivity")?.view != null }
        val sheet = room.supportFragmentManager.findFragmentByTag("IndexDetailActivity")!!.requireView()
        assertEquals(company.companyName, sheet.findViewById<TextView>(R.id.tvTitle).text)
        val tabs = sheet.findViewById<TabLayout>(R.id.tabLayout)
        // The detail sheet opens on tab 0 of 4. The page on tab 1 is compared with getIndexDetail
        // called with 2 as its last argument.
        assertEquals(4, tabs.tabCount)
        assertEquals(0, tabs.selectedTabPosition)
        tabs.getTabAt(1)!!.select()
        val page = (sheet.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).fragments[1]
        val expected = StandIn.first(Model.getIndexDetail(1, "m1", company.company_id!!, 2))
        Screens.until { page.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == expected.size }
        val rows = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = rows.adapter as IndexDetailFootSfpAdapter
        // The first row's tvFhl must equal what the adapter's fanhlv returns for the first
        // expected entry.
        assertEquals(adapter.fanhlv(expected[0]), rows.getChildAt(0).findViewById<TextView>(R.id.tvFhl).text)
    }

    @Test
    fun oddsScreen_opensWithItsTabs() {
        // checkActivities(true) makes Robolectric check that the started activity is declared in
        // the manifest.
        shadowOf(app).checkActivities(true)
        IndexDetailActivity_bak.start(app, 1, "m1", 0, 0, "odds")
        val screen = Robolectric.buildActivity(IndexDetailActivity_bak::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(4, screen.findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun basketballAnalysis_rowsColouredFromTheTeamsSide() {
        // Room 30002 is pointed at match m6 for this test only; the saved match id is put back in
        // finally.
        val live = backend.store.lives.first { it["room_id"] == 30002L }
        val was = live["match_id"]
        live["match_id"] = "m6"
        try {
            val room = room(30002, R.string.tabFenXi)
            Screens.until { room.list<NAnalysisFragment>(R.id.rvAway)?.getChildAt(0) != null && room.list<NAnalysisFragment>(R.id.rvHome)?.getChildAt(0) != null }
            val history = room.list<NAnalysisFragment>(R.id.rvAway)!!.getChildAt(0)
            // The score colour on the rvAway row and the white name colours on both rows show
            // which team's side each row is coloured from.
            assertEquals("95-97", history.findViewById<TextView>(R.id.tvScore).text)
            assertEquals(getColor(R.color._3E7BED), history.findViewById<TextView>(R.id.tvScore).currentTextColor)
            assertEquals(Color.WHITE, history.findViewById<TextView>(R.id.tvHome).currentTextColor)
            val meeting = room.list<NAnalysisFragment>(R.id.rvHome)!!.getChildAt(0)
            assertEquals("99-104", meeting.findViewById<TextView>(R.id.tvScore).text)
            assertEquals(Color.WHITE, meeting.findViewById<TextView>(R.id.tvAway).currentTextColor)
        } finally {
            live["match_id"] = was
        }
    }

    @Test
    fun basketballTeamTab_awayTopScorerNameThenPoints() {
        val live = backend.store.lives.first { it["room_id"] == 30002L }
        // Match id and type are saved as a pair, switched to m7 and type 2, and both are restored
        // in finally.
        val was = live["match_id"] to live["match_type"]
        live["match_id"] = "m7"
        live["match_type"] = 2
        try {
            val room = room(30002, R.string.tabTeam)
            // A separate TeamViewModel loads the same players, so the expected top scorer comes
            // from its away list rather than from the screen.
            val team = TeamViewModel().apply { getPlayers(2, "m7") }
            Screens.until { team.awayPlayers.value != null }
            // On a tie, maxBy keeps the first player with the highest goal value.
            val top = team.awayPlayers.value!!.maxBy { it.goal.toInt() }
            val page = { room.supportFragmentManager.fragments.filterIsInstance<com.velvera.live.match.team.basketball.TeamFragment>().firstOrNull()?.view }
            Screens.until { page()?.findViewById<TextView>(R.id.tvAwayMG)?.text == "${top.goal.toInt()}" }
            assertEquals(top.name, page()!!.findViewById<TextView>(R.id.tvAwayMGN).text)
        } finally {
            live["match_id"] = was.first
            live["match_type"] = was.second
        }
    }

    /** The football tabs are seen in the room (RoomTest). */
    @Test
    fun roomDataTabs_basketballBoxScore() {
        // This test opens no room, so controller stays null and tearDown closes nothing.
        StandIn.connect()
        val team = TeamViewModel()
        team.getPlayers(2, "m7")
        Screens.until { team.homePlayers.value != null }
        assertEquals(87, team.homePlayers.value!!.sumOf { it.goal.toInt() })
        assertTrue(team.homePlayers.value!!.all { listOf(it.shot, it.threePointer, it.freeShot, it.miss, it.foul, it.jiajian).none { v -> v == null } })
    }
}
