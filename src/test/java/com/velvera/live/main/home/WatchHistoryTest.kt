/*
 * A single Robolectric test of the watch-history screen. It logs in the demo user and seeds that
 * user's watched list in the StandIn store with two room ids and one entry that matches no room.
 * It then checks that the screen lists only the real rooms, in the stored order, in a two-column
 * grid.
 */
package com.velvera.live.main.home

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.main.home.history.WatchHistoryActivity
import com.velvera.live.main.home.history.WatchHistoryAdapter
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class WatchHistoryTest {
    @Test
    fun watchHistory_showsTheRoomsWatched_asAGrid() {
        StandIn.connect()
        Screens.login()
        // Replaces the watched list with a known one. "gone" matches no room, so it must be
        // dropped, and 30002 must still come before 30001.
        StandIn.backend.store.byPhone("86", "13800138000").watched.apply { clear(); addAll(listOf("30002", "gone", "30001")) }
        val activity = Robolectric.buildActivity(WatchHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val lives = (list.adapter as WatchHistoryAdapter).adapter
        // Waits for exactly two items, which is the seeded list without the unmatched entry.
        Screens.until { lives.data?.size == 2 }
        // The store keeps string ids, while rows carry Int roomIds.
        assertEquals(listOf(30002, 30001), lives.data!!.map { it.roomId })
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
    }
}
