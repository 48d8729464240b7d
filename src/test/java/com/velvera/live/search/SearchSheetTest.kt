/*
 * Exercises the search dialog against the StandIn backend. Each test connects StandIn, builds a
 * bare AppCompatActivity and opens the sheet. It then types queries and fires the IME search
 * action, and polls with StandIn.until until asynchronous results arrive. Assertions compare what
 * the flexboxes and lists show with the backend store. They cover hot words, search history,
 * results, the empty state, request counts and the intents that row clicks start.
 */
package com.velvera.live.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.velvera.live.R
import com.velvera.live.search.anchor.AnchorAdapter
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchSheetTest {
    /**
     * This is a getter, so every access re-reads StandIn.backend and follows whatever backend
     * connect installed.
     */
    private val store get() = StandIn.backend.store

    private fun activity(): AppCompatActivity {
        StandIn.connect()
        return Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun sheet(activity: AppCompatActivity): View {
        SearchDialogFragment.start(activity)
        // The fragment's view exists only after the fragment transaction runs, so the helper polls
        // by tag before requiring the view.
        StandIn.until { activity.supportFragmentManager.findFragmentByTag("SearchDialogFragment")?.view != null }
        return activity.supportFragmentManager.findFragmentByTag("SearchDialogFragment")!!.requireView()
    }

    /**
     * Setting the text alone does not search; the IME_ACTION_SEARCH editor action is what submits
     * the word.
     */
    private fun View.search(word: String) {
        findViewById<EditText>(R.id.etSearch).run {
            setText(word)
            onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
    }

    /**
     * This helper assumes every child of the flexbox is a TextView; any other child fails the
     * cast.
     */
    private fun FlexboxLayout.labels() = (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }

    private fun RecyclerView.count() = adapter!!.itemCount

    /**
     * The list is laid out in a tall 5000-pixel box so that the requested position has a holder.
     * The helper returns the next started activity recorded by the application shadow, which
     * consumes that entry.
     */
    private fun RecyclerView.click(position: Int): android.content.Intent {
        measure(0, 0)
        layout(0, 0, 1000, 5000)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(context.applicationContext as android.app.Application).nextStartedActivity
    }

    @Test
    fun searchSheetShowsHotWordsHistoryResultsAndEmptyState() {
        val view = sheet(activity())
        val marks = view.findViewById<FlexboxLayout>(R.id.flMark)
        val history = view.findViewById<FlexboxLayout>(R.id.flHotMark)
        val hosts = view.findViewById<RecyclerView>(R.id.hostList)
        // Hot words and the host list load independently, so both are awaited.
        StandIn.until { marks.childCount > 0 && hosts.count() > 0 }
        assertTrue(marks.labels().containsAll(listOf("Anchor 1", "Premier League")))
        // Before any search, the history flexbox shows the same labels as the hot-word flexbox.
        assertEquals(marks.labels(), history.labels())
        assertEquals(store.anchors.size, hosts.count())

        val searchList = view.findViewById<RecyclerView>(R.id.searchList)
        view.search("anchor")
        // "anchor" is expected to match every live in the store.
        StandIn.until { searchList.count() == store.lives.size }
        assertEquals(View.VISIBLE, searchList.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.searchTabs).visibility)
        assertEquals("anchor", history.labels().last())
        view.search("anchor")
        // Repeating a search keeps a single history entry for the word rather than appending a
        // duplicate.
        assertEquals(1, history.labels().count { it == "anchor" })

        // The store is read under its own lock, and hot lives are those whose is_hot number equals
        // 1.
        val hotLives = synchronized(store) { store.lives.count { (it["is_hot"] as Number).toInt() == 1 } }
        view.search("zzz")
        val hot = view.findViewById<RecyclerView>(R.id.hotSearchList)
        StandIn.until { view.findViewById<View>(R.id.searchEmpty).visibility == View.VISIBLE }
        // When there are no matches, the empty state shows a hot list with exactly the hot lives.
        assertEquals(hotLives, hot.count())

        // The backend's total search count is taken here, so the check below proves that an empty
        // query sends no request and only restores the tabs.
        val sent = store.searches.values.sum()
        view.search("")
        StandIn.until { view.findViewById<View>(R.id.searchTabs).visibility == View.VISIBLE }
        assertEquals(View.GONE, searchList.visibility)
        assertEquals(sent, store.searches.values.sum())
    }

    @Test
    fun resultRowsOpenTheRoomAndTheMemberDetail() {
        val activity = activity()
        val view = sheet(activity)
        val searchList = view.findViewById<RecyclerView>(R.id.searchList)
        val hosts = view.findViewById<RecyclerView>(R.id.hostList)
        view.search("NBA")
        StandIn.until { searchList.count() == 1 && hosts.count() > 0 }
        val room = searchList.click(0)
        assertEquals("com.velvera.live.room.RoomActivity", room.component!!.className)
        // "NBA" matches a single live, and its click carries room 30002 as a string extra.
        assertEquals("30002", room.getStringExtra("roomId"))
        assertEquals("com.solrenor.im.detail.MemberDetailActivity", hosts.click(0).component!!.className)

        // AnchorAdapter is checked on its own in a plain RecyclerView holding one Live, to show
        // that its click passes roomId as a string.
        val anchors = RecyclerView(activity).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
            adapter = AnchorAdapter().apply { data = listOf(com.velvera.live.entity.Live().apply { roomId = 30003 }) }
        }
        assertEquals("30003", anchors.click(0).getStringExtra("roomId"))
    }
}
