package com.velvera.live.main.schedule

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solrenor.lib.utils.TimeUtil
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.Model
import com.velvera.live.entity.User
import com.velvera.live.main.matchschedule.ScheduleTypeNewAdapter
import com.velvera.live.main.subscribe.league.LeagueActivity
import com.velvera.live.main.subscribe.match.LeagueAdapter
import com.velvera.live.main.subscribe.match.MatchFragment
import com.velvera.live.main.subscribe.match.MatchViewModel
import com.velvera.net.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ScheduleListsTest {

    @After
    fun tearDown() = User.exit()

    @Test
    fun schedulePagersAndLists_rowsByDayOpenTheRoom() {
        val f = Screens.show(ScheduleTypeFragment.newInstance(1))
        val pager = f.requireView().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(4, f.requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount)
        val pages = (pager.adapter as ScheduleListFragmentAdapter).fragments
        val expected = StandIn.first(Model.getSchedule(1)).filter { it.notFinished() }
        Screens.until { pages[0].view != null }
        val list = pages[0].requireView().findViewById<RecyclerView>(R.id.swipe_target)
        Screens.until { (list.adapter as ScheduleTypeNewAdapter).data?.size == expected.size && list.childCount > 0 }
        val first = list.getChildAt(0)
        assertEquals(expected[0].homeName, first.findViewById<TextView>(R.id.tvHome).text)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.dateButton).visibility)
        val streamed = expected.indexOfFirst { !it.host.isNullOrEmpty() }
        list.scrollToPosition(streamed)
        Screens.until { list.findViewHolderForAdapterPosition(streamed) != null }
        val row = list.findViewHolderForAdapterPosition(streamed)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.anchorLayout).visibility)
        assertEquals(expected[streamed].host!!.size, row.findViewById<RecyclerView>(R.id.rvAnchor).adapter!!.itemCount)
        list.scrollToPosition(0)
        Screens.until { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val room = Screens.started(f)
        assertEquals("com.velvera.live.room.RoomActivity", room.component!!.className)
        assertEquals(expected[0].id, room.getStringExtra("matchId"))

        Screens.until { pages[1].view != null }
        assertEquals(
            ScheduleListFragment.getDateString(TimeUtil.getCurrentTime()),
            pages[1].requireView().findViewById<TextView>(R.id.tvDate).text
        )
        val matches = Screens.show(MatchListFragment())
        assertEquals(MatchListAdapter::class.java, matches.requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter!!.javaClass)
    }

    @Test
    fun subscribedLeagues_loginTodaysHotAndChange() {
        val f = Screens.show(MatchFragment())
        val today = StandIn.first(Model.getTodayHotMatch()).map { it.id }
        val todayList = f.requireView().findViewById<RecyclerView>(R.id.rvTodayMatch).adapter as MatchListAdapter
        Screens.until { todayList.data?.map { it.id } == today }
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.notLoginView).visibility)

        Screens.login().starLeagues.add("l1")
        f.refresh(null)
        val leagues = f.requireView().findViewById<RecyclerView>(R.id.rvLeague).adapter as LeagueAdapter
        Screens.until { leagues.league != null }
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.mySubscribe).visibility)
        val shown = (f.requireView().findViewById<RecyclerView>(R.id.rvMatch).adapter as MatchListAdapter.Adapter).data
        assertEquals(leagues.league!!.matches!!.map { it.id }, shown.map { it.id })
        f.requireView().findViewById<View>(R.id.changeButton).performClick()
        assertEquals(LeagueActivity::class.java.name, Screens.started(f).component!!.className)
    }

    @Test
    fun todaysHot_fallsBackToTheFirstTenUnfinished() {
        StandIn.connect()
        val hot = StandIn.backend.store.matches.map { it["hot"] }
        StandIn.backend.store.matches.forEach { it["hot"] = 0 }
        try {
            val vm = MatchViewModel()
            vm.getTodayHotMatch()
            Screens.until { vm.todayHotMatch.value != null }
            val expected = StandIn.first(Model.getSchedule(1)).filter { it.notFinished() }.take(10)
            assertEquals(expected.map { it.id }, vm.todayHotMatch.value!!.map { it.id })
        } finally {
            StandIn.backend.store.matches.forEachIndexed { i, m -> m["hot"] = hot[i] }
        }
    }
}
