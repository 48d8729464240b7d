/*
 * Drives the match search screen under Robolectric. It shows a MatchFragment through Screens and
 * sends the query "ri" to the SearchResultViewModel obtained from the fragment's activity. The
 * test expects the fragment to read results from that same activity-scoped instance. It then waits
 * for rows, checks that the sport radio buttons filter them, and checks that tapping a row starts
 * the room activity with the match id.
 */
package com.velvera.live.search

import android.app.Application
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.main.schedule.MatchListAdapter
import com.velvera.live.search.match.MatchFragment
import com.velvera.live.search.result.SearchResultViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class SearchMatchTest {
    @Test
    fun matchResultsKeepTheChosenSportAndOpenTheMatchRoom() {
        val fragment = Screens.show(MatchFragment())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val rows = fragment.adapter.adapter as MatchListAdapter.Adapter
        // "ri" finds Northbridge (football) and River Lions (basketball)
        ViewModelProvider(fragment.requireActivity())[SearchResultViewModel::class.java].searchMatch("ri")
        // The search finishes asynchronously, so polling until the adapter holds rows must come
        // before any assertion on its data.
        Screens.until { rows.itemCount > 0 }
        // With the initial sport selection, only the football match appears, although the query
        // matches both.
        assertEquals(listOf("m1"), rows.data.map { it.id })
        fragment.requireView().findViewById<RadioButton>(R.id.rbBasketball).isChecked = true
        assertEquals(listOf("m9"), rows.data.map { it.id })

        // An unlaid RecyclerView has no view holders, so it is measured and laid out in an
        // arbitrary 1000x2000 box before position 0 is looked up.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val room = Screens.started(fragment)
        assertEquals("com.velvera.live.room.RoomActivity", room.component!!.className)
        assertEquals("m9", room.getStringExtra("matchId"))
    }
}
