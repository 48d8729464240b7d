package com.velvera.live.main.home

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.solrenor.lib.event.MainTabEvent
import com.tmall.ultraviewpager.UltraViewPager
import com.velvera.backend.Backend
import com.velvera.base.util.getDimen
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.Banner
import com.velvera.live.entity.News
import com.velvera.live.event.HomeScrollY
import com.velvera.live.event.PageEvent
import com.velvera.live.event.TabMatchTypeEvent
import com.velvera.net.StandIn
import com.velvera.net.retrofit.RetrofitManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Screens that Home opens from other packages are checked by the started class name. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    private val room = "com.velvera.live.room.RoomActivity"

    /**
     * Records MainTabEvent indexes and TabMatchTypeEvent match types in one list, in posting
     * order, so one check covers both kinds and their order. Tests register an instance before a
     * click and unregister it after.
     */
    class Events {
        val got = mutableListOf<Any>()
        @Subscribe fun on(e: MainTabEvent) { got += e.index }
        @Subscribe fun on(e: TabMatchTypeEvent) { got += e.matchType }
    }

    @Before
    fun setUp() = StandIn.connect()

    /**
     * Screens.show hosts fragments in an AppCompatActivity, so the view's context can be cast to
     * it and its shadow gives the started intent.
     */
    private fun started(view: View): Intent = shadowOf(view.context as AppCompatActivity).nextStartedActivity

    /**
     * Returns once the third row is bound, since callers read rows 0 to 2.
     */
    private fun recommend(): Pair<View, RecyclerView> {
        val view = Screens.show(HomeRecommendFragment()).requireView()
        val rows = view.findViewById<RecyclerView>(R.id.rvRecommend)
        Screens.until { rows.findViewHolderForAdapterPosition(2) != null }
        return view to rows
    }

    @Test
    fun homeTabs_recommendOptionsNews_titleBarFollowsScrollAndPage() {
        val fragment = Screens.show(HomeFragment())
        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The tab count must be one more than the stored home options.
        Screens.until { tabs.tabCount == 1 + StandIn.backend.store.homeOptions.size }
        val names = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvName).text }
        assertEquals(listOf(fragment.getString(R.string.recommend), "Football", "Basketball", fragment.getString(R.string.fastNews)), names)
        val header = fragment.requireView().findViewById<View>(R.id.header)
        // The header turns opaque white once the scroll passes dp100, here dp100 + 1, and fully
        // transparent back at 0.
        EventBus.getDefault().post(HomeScrollY(getDimen(R.dimen.dp100) + 1))
        assertEquals(Color.WHITE, (header.background as ColorDrawable).color)
        EventBus.getDefault().post(HomeScrollY(0))
        assertEquals(0, Color.alpha((header.background as ColorDrawable).color))
        // Switching to page 1 makes the header white again even at scroll 0.
        EventBus.getDefault().post(PageEvent(0, 1))
        assertEquals(Color.WHITE, (header.background as ColorDrawable).color)
    }

    @Test
    fun homeFragment_removedBeforeItsTabsLoad_orItsViewMadeAgain() {
        // The first fragment is removed before its tab request returns. The wait lets that late
        // result arrive with no view attached.
        val left = Screens.show(HomeFragment())
        left.parentFragmentManager.beginTransaction().remove(left).commitNow()
        Screens.until { left.viewModel.getNewTabs().value != null }
        val fragment = Screens.show(HomeFragment())
        // Detaching and attaching again destroys and rebuilds the view, which must be shown again.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        assertTrue(fragment.requireView().isShown)
    }

    @Test
    fun searchBox_opensTheSearchSheet() {
        val fragment = Screens.show(HomeFragment())
        fragment.requireView().findViewById<View>(R.id.cvSearch).performClick()
        // Idling runs the pending fragment transaction, so the search sheet is in the manager
        // before it is looked for.
        shadowOf(fragment.requireActivity().mainLooper).idle()
        assertTrue(fragment.requireActivity().supportFragmentManager.fragments.any { it.javaClass.name == "com.velvera.live.search.SearchDialogFragment" })
    }

    @Test
    fun recommendFeed_rowsByType_failedLoadSwitchesHostAndReloads() {
        RetrofitManager.HOST = Backend.start().also { it.stop() }.url()
        val (_, rows) = recommend()
        assertEquals(StandIn.backend.url(), RetrofitManager.HOST)
        val adapter = rows.adapter as HomeNewAdapter
        // Row types 1, 2 and 3 map to the live, anchor-ranking and latest-news layouts, in that
        // order.
        assertEquals(listOf(1, 2, 3), adapter.data!!.map { it.type })
        assertEquals(listOf(R.layout.item_home_live, R.layout.item_home_rankhost, R.layout.item_home_last_news), (0..2).map { adapter.getItemViewType(it) })
    }

    @Test
    fun recommendHeader_bannersAndHotMatches_matchOpensRoom_moreSwitchesToSchedule() {
        val (view, _) = recommend()
        val banners = view.findViewById<UltraViewPager>(R.id.vpBanner)
        val matches = view.findViewById<RecyclerView>(R.id.rvMatch)
        val hot = StandIn.first(Model.getHotMatch())
        // Only stored banners whose status is 1 are counted; the value is compared as a Long, as
        // stored.
        Screens.until { banners.adapter?.count == StandIn.backend.store.banners.count { it["status"] == 1L } && matches.findViewHolderForAdapterPosition(0) != null }
        matches.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = started(view)
        assertEquals(room, intent.component!!.className)
        // The first hot match passes its id as matchId to the room.
        assertEquals(hot[0].id, intent.getStringExtra("matchId"))
        val events = Events().also { EventBus.getDefault().register(it) }
        view.findViewById<View>(R.id.tvMore).performClick()
        EventBus.getDefault().unregister(events)
        // More posts only one MainTabEvent, with index 1.
        assertEquals(listOf<Any>(1), events.got)
    }

    @Test
    fun serviceFloat_opensServiceChat_closeHidesIt() {
        // The fragment is shown only after the server config has loaded, so the service float can
        // appear.
        GlobalViewModel.requestServerConfig()
        Screens.until { GlobalViewModel.serverConfig.value != null }
        val view = Screens.show(HomeRecommendFragment()).requireView()
        view.findViewById<View>(R.id.kefuIcon).performClick()
        assertEquals("com.solrenor.im.chat.ChatActivity", started(view).component!!.className)
        view.findViewById<View>(R.id.kefuClose).performClick()
        // Close hides the whole float layout, not only the icon.
        assertEquals(View.GONE, view.findViewById<View>(R.id.kefuLayout).visibility)
    }

    @Test
    fun anchorRankingOpensMemberDetail_liveCardOpensRoom() {
        val (view, rows) = recommend()
        val lives = rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.homeLive)
        val anchors = rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.rankLive)
        Screens.until { lives.findViewHolderForAdapterPosition(0) != null && anchors.findViewHolderForAdapterPosition(0) != null }
        lives.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val intent = started(view)
        assertEquals(room, intent.component!!.className)
        // The first live card is the stored live with the highest heat, and its room_id is passed
        // as roomId.
        assertEquals(StandIn.backend.store.lives.maxByOrNull { it["heat"] as Long }!!["room_id"].toString(), intent.getStringExtra("roomId"))
        anchors.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("com.solrenor.im.detail.MemberDetailActivity", started(view).component!!.className)
    }

    @Test
    fun bannerJump_dispatchesItsTwelveJumpTypes() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = Events().also { EventBus.getDefault().register(it) }
        // Jump types 1 to 11 and an unknown 99 each get the same jump fields. Each result is the
        // started class's simple name, or the intent's action when it has no component, or null
        // when nothing was started.
        val opened = listOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 99).map { type ->
            Banner().apply { jumpType = type; jumpUrl = "h5/activity"; jumpRoomId = "30001"; jumpEventId = "2" }.jump(activity)
            shadowOf(activity).nextStartedActivity?.let { it.component?.className?.substringAfterLast('.') ?: it.action }
        }
        EventBus.getDefault().unregister(events)
        // The three types that start nothing posted only two events between them, index 2 then 1.
        assertEquals(listOf(Intent.ACTION_VIEW, "RoomActivity", "RoomActivity", "AnchorVerifyActivity", "ChatActivity", "WebActivity",
            "WebActivity", null, null, Intent.ACTION_VIEW, "WebActivity", null), opened)
        assertEquals(listOf<Any>(2, 1), events.got)
    }

    @Test
    fun newsTicker_rowShowsTheTitle_andOpensItsJump() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val adapter = NewsAdapter()
        // Row 0 has jump type 99 and opens its news by new_content id. Row 1 has jump type 2 and
        // opens room 30001.
        adapter.data = listOf(
            News().apply { title = "Derby"; jumpType = 99; new_content = News.NewContent().apply { id = "n1" } },
            News().apply { jumpType = 2; jumpRoomId = "30001" })
        // Passing no convert view makes the adapter build a fresh row.
        val row = adapter.getView(0, null, FrameLayout(activity))
        assertEquals("Derby", row.findViewById<TextView>(R.id.tvName).text)
        row.performClick()
        assertEquals("n1", shadowOf(activity).nextStartedActivity.getStringExtra("id"))
        adapter.getView(1, null, FrameLayout(activity)).performClick()
        assertEquals("30001", shadowOf(activity).nextStartedActivity.getStringExtra("roomId"))
    }
}
