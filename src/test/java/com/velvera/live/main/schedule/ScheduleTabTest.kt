/*
 * Checks the schedule tab's ViewPager pages, with ads on and with ads off, against lists fetched
 * from Model directly. Page 0 is the followed-matches page. The other pages are told apart by
 * their "type" argument, and turning ads on adds a type-5 page ahead of types 0 to 3. tearDown
 * exits the user because the followed-matches test logs in. The first test also edits a match in
 * StandIn.backend's store and restores it in finally, so later tests see the stored data
 * unchanged.
 */
package com.velvera.live.main.schedule

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.velvera.base.R as BaseR
import com.velvera.base.adapter.FragmentAdapter
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.FootballStatus
import com.velvera.live.entity.User
import com.velvera.live.main.matchschedule.ScheduleTypeNewAdapter
import com.velvera.live.main.schedule.focus.ScheduleFocusFragment
import com.velvera.live.main.schedule.setting.MatchSettingActivity
import com.velvera.net.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ScheduleTabTest {

    @After
    fun tearDown() = User.exit()

    private fun pages(f: ScheduleFragment) =
        (f.requireView().findViewById<ViewPager>(R.id.viewPager).adapter as FragmentAdapter).fragments

    /**
     * Gets the schedule adapter behind a page's list; its data is compared to the expected lists
     * by match id.
     */
    private fun rows(page: androidx.fragment.app.Fragment) =
        page.requireView().findViewById<RecyclerView>(R.id.swipe_target).adapter as ScheduleTypeNewAdapter

    @Test
    fun scheduleTab_listsEachTabWithAdSettingsAndFocusJump() {
        Screens.ads(true)
        val f = Screens.show(ScheduleFragment())
        val pager = f.requireView().findViewById<ViewPager>(R.id.viewPager)
        val pages = pages(f)
        assertTrue(pages[0] is ScheduleFocusFragment)
        // With ads on, pages 1 to 5 carry types 5, 0, 1, 2 and 3, and the pager opens on page 1.
        assertEquals(listOf(5, 0, 1, 2, 3), pages.drop(1).map { it.requireArguments().getInt("type") })
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.matchAd).visibility)
        val hot = StandIn.first(Model.getHotMatch()).map { it.id }
        val todayHot = StandIn.first(Model.getTodayHotMatch()).map { it.id }
        val all = StandIn.first(Model.getSchedule(0))
        val notFinished = { type: Int -> all.filter { it.type == type && !it.finished() }.map { it.id } }
        // These are the expected ids for pages 1 to 5: hot matches, today's hot matches,
        // unfinished type 1, unfinished type 2, and finished matches in reverse schedule order.
        val lists = listOf(hot, todayHot, notFinished(1), notFinished(2), all.filter { it.finished() }.reversed().map { it.id })
        for ((i, ids) in lists.withIndex()) {
            // Each page is selected first; the wait then covers both its view being built and its
            // data matching.
            pager.currentItem = i + 1
            Screens.until { pages[i + 1].view != null && rows(pages[i + 1]).data?.map { it.id } == ids }
        }
        val finished = pages[5].requireView().findViewById<RecyclerView>(R.id.swipe_target)
        Screens.until { finished.childCount > 0 }
        finished.getChildAt(0).performClick()
        // The tapped row is the first id of the reversed finished list, so that id must be the
        // matchId extra.
        assertEquals(lists[4][0], Screens.started(f).getStringExtra("matchId"))
        pager.currentItem = 3
        // Page 3 holds type 1. The first not-started match is scrolled into view so that its
        // holder exists before its status text is read.
        val waiting = rows(pages[3]).data!!.indexOfFirst { it.notStarted() }
        val football = pages[3].requireView().findViewById<RecyclerView>(R.id.swipe_target).apply { scrollToPosition(waiting) }
        Screens.until { football.findViewHolderForAdapterPosition(waiting) != null }
        assertEquals(FootballStatus.getStatus(1), football.findViewHolderForAdapterPosition(waiting)!!.itemView.findViewById<TextView>(R.id.tvStatus).text)

        f.requireView().findViewById<View>(R.id.refreshBtn).performClick()
        assertEquals(MatchSettingActivity::class.java.name, Screens.started(f).component!!.className)

        pager.currentItem = 4
        // A FocusEvent posted while page 4 is showing brings the pager back to page 1.
        org.greenrobot.eventbus.EventBus.getDefault().post(com.velvera.live.event.FocusEvent())
        assertEquals(1, pager.currentItem)

        // Picks an unfinished match that is not hot, sets its hot flag in the store, and expects
        // refresh to bring it into page 1's list; finally sets the flag back to 0.
        val coming = all.first { !it.finished() && it.id !in hot }
        val match = StandIn.backend.store.matches.first { it["id"] == coming.id }
        match["hot"] = 1L
        try {
            f.refresh()
            Screens.until { rows(pages[1]).data?.any { it.id == match["id"] } == true }
        } finally {
            match["hot"] = 0L
        }
    }

    @Test
    fun adsOff_pagesKeepTheirOwnLists() {
        Screens.ads(false)
        val f = Screens.show(ScheduleFragment())
        // With ads off, no type-5 page is added and the ad view is GONE.
        assertEquals(listOf(0, 1, 2, 3), pages(f).drop(1).map { it.requireArguments().getInt("type") })
        assertEquals(View.GONE, f.requireView().findViewById<View>(R.id.matchAd).visibility)
    }

    @Test
    fun followedMatches_followOpenUnfollowEmptyButtonAndGuest() {
        Screens.login()
        Screens.ads(true)
        val f = Screens.show(ScheduleFragment())
        val pager = f.requireView().findViewById<ViewPager>(R.id.viewPager)
        // The page is resumed before its follows are cleared and it is refreshed.
        pager.currentItem = 0
        val focus = pages(f)[0] as ScheduleFocusFragment
        Screens.until { focus.isResumed }
        // Clears the follows stored for this user so the refresh ends on the empty view.
        StandIn.backend.store.byPhone("86", "13800138000").focusMatches.clear()
        focus.refresh(pager)
        val empty = focus.requireView().findViewById<View>(BaseR.id.rrl_refresh)
        Screens.until { empty.isShown }
        assertEquals(focus.getString(R.string.try_focus), focus.requireView().findViewById<TextView>(BaseR.id.tv_action).text)
        // The empty view's action, labelled try_focus, moves the pager to page 1.
        empty.performClick()
        assertEquals(1, pager.currentItem)

        pager.currentItem = 0
        val match = StandIn.first(Model.getSchedule(1)).first()
        // Following through GlobalViewModel puts the match in the list. Tapping the row opens
        // RoomActivity for that match, and tapping ivCollect unfollows it both locally and in the
        // store.
        GlobalViewModel.focusMatch(match)
        val list = focus.requireView().findViewById<RecyclerView>(R.id.swipe_target)
        Screens.until { list.getChildAt(0)?.findViewById<View>(R.id.ivCollect) != null }
        list.getChildAt(0).performClick()
        val room = Screens.started(f)
        assertEquals("com.velvera.live.room.RoomActivity", room.component!!.className)
        assertEquals(match.id, room.getStringExtra("matchId"))
        list.getChildAt(0).findViewById<View>(R.id.ivCollect).performClick()
        Screens.until { GlobalViewModel.focusMatch.isEmpty() && StandIn.backend.store.byPhone("86", "13800138000").focusMatches.isEmpty() }

        GlobalViewModel.focusMatch(match)
        Screens.until { list.childCount == 1 }
        // After exit, a guest refresh must end with the empty view shown and the spinner stopped;
        // the spinner is the SwipeRefreshLayout that is the fragment view's first child.
        User.exit()
        focus.refresh(pager)
        val spinner = (focus.requireView() as ViewGroup).getChildAt(0) as SwipeRefreshLayout
        Screens.until { empty.isShown && !spinner.isRefreshing }
    }
}
