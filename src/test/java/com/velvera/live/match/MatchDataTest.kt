package com.velvera.live.match

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.toInt
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.Model
import com.velvera.live.api.getAnalysis
import com.velvera.live.api.getIndexDetail
import com.velvera.live.match.analysis.basketball.AnalysisHistoryAdapter
import com.velvera.live.match.analysis.basketball.AnalysisVSAdapter
import com.velvera.live.match.index.IndexDetailActivity
import com.velvera.live.match.index.IndexDetailFootSfpAdapter
import com.velvera.live.match.team.basketball.TeamViewModel
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MatchDataTest {

    @Test
    fun oddsSheet_companyTabsAndHistoryRows() {
        StandIn.connect()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        IndexDetailActivity.start(activity, 1, "m3", 2, 1, "BET365")
        Screens.until { activity.supportFragmentManager.findFragmentByTag("IndexDetailActivity")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("IndexDetailActivity")!!.requireView()
        assertEquals("BET365", sheet.findViewById<TextView>(R.id.tvTitle).text)
        val tabs = sheet.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(4, tabs.tabCount)
        assertEquals(1, tabs.selectedTabPosition)
        val page = (sheet.findViewById<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).fragments[1]
        val expected = StandIn.first(Model.getIndexDetail(1, "m3", 2, 2))
        Screens.until { page.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == expected.size }
        val rows = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = rows.adapter as IndexDetailFootSfpAdapter
        assertEquals(adapter.fanhlv(expected[0]), rows.getChildAt(0).findViewById<TextView>(R.id.tvFhl).text)
    }

    @Test
    fun basketballAnalysis_rowsColouredFromTheTeamsSide() {
        StandIn.connect()
        val analysis = StandIn.first(Model.getAnalysis(2, "m6"))
        val parent = FrameLayout(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        val history = AnalysisHistoryAdapter(7, analysis.homeId.toInt()).apply { data = analysis.history!!.toMutableList() }
        val holder = history.onCreateViewHolder(parent, 0).also { history.onBindViewHolder(it, 0) }
        assertEquals("95-97", holder.getTextView(R.id.tvScore).text)
        assertEquals(getColor(R.color._3E7BED), holder.getTextView(R.id.tvScore).currentTextColor)
        assertEquals(Color.WHITE, holder.getTextView(R.id.tvHome).currentTextColor)
        val vs = AnalysisVSAdapter().apply { data = analysis.vs!!.toMutableList() }
        val meeting = vs.onCreateViewHolder(parent, 0).also { vs.onBindViewHolder(it, 0) }
        assertEquals("99-104", meeting.getTextView(R.id.tvScore).text)
        assertEquals(Color.WHITE, meeting.getTextView(R.id.tvAway).currentTextColor)
    }

    /** The football tabs are seen in the room (RoomTest). */
    @Test
    fun roomDataTabs_basketballBoxScore() {
        StandIn.connect()
        val team = TeamViewModel()
        team.getPlayers(2, "m7")
        Screens.until { team.homePlayers.value != null }
        assertEquals(87, team.homePlayers.value!!.sumOf { it.goal.toInt() })
    }
}
