/*
 * Robolectric tests that drive the news screens against the StandIn backend and check what they
 * show against its news store, ordered newest first by publishedAt. newsFragment shows the list
 * fragment and waits for a bound row, so tests read adapter data only after the first page is in.
 * The home list puts the five newest items in a banner and the rest in rows. The tests cover
 * paging and pull to refresh, a rebuilt view, the two-column grid activity, the like toggle, the
 * detail page's HTML and the parked-domain dialog. setUp reconnects StandIn before each test, and
 * swipeUp at the end feeds synthetic touch events.
 */
package com.velvera.live.main.home

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.util.Config
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.main.home.news.NewsDetailActivity
import com.velvera.live.main.home.news.NewsListActivity
import com.velvera.live.main.home.news.NewsListFragment
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * A getter, so it is read again on each access and a test sees later changes in the store,
     * such as the likeCount the like test waits for.
     */
    private val news get() = StandIn.backend.store.news
    /**
     * The expected order of the lists: ids sorted by publishedAt, descending. The cast to Number
     * lets Int and Long values compare as Long. For example, a=300, b=100 and c=200 give [a, c,
     * b].
     */
    private val newestIds get() = news.sortedByDescending { (it["publishedAt"] as Number).toLong() }.map { it["id"] }

    @Before
    fun setUp() = StandIn.connect()

    /**
     * Position 0 holds the banner and rows start at position 1. Waiting for a holder at position 1
     * means the banner and the first row are both bound.
     */
    private fun newsFragment(): Pair<NewsListFragment, RecyclerView> {
        val fragment = Screens.show(NewsListFragment())
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        Screens.until { list.findViewHolderForAdapterPosition(1) != null }
        return fragment to list
    }

    @Test
    fun newsList_firstFiveAsBanner_rowsAfter_paging_pullToRefresh() {
        val (fragment, list) = newsFragment()
        val adapter = list.adapter as NewsListAdapter2
        // The first page holds ten items. The five newest go to the banner, and items 5 to 9
        // become the first rows.
        assertEquals(newestIds.take(5), adapter.bannerData!!.map { it.id })
        assertEquals(newestIds.subList(5, 10), adapter.adapter.data!!.map { it.id })
        // Scrolling to the last position asks for the next page. The loop ends once every stored
        // item except the five in the banner is a row.
        list.scrollToPosition(adapter.itemCount - 1)
        Screens.until { adapter.adapter.itemCount == news.size - 5 }
        // Refresh clears the rows at once, so the zero count is checked before any waiting. The
        // reload then refills the banner with the same five newest items.
        fragment.onRefresh()
        assertEquals(0, adapter.adapter.itemCount)
        Screens.until { adapter.adapter.itemCount >= 5 }
        assertEquals(newestIds.take(5), adapter.bannerData!!.map { it.id })
    }

    @Test
    fun newsList_viewMadeAgain_showsEachRowOnce() {
        val (fragment, _) = newsFragment()
        // Detach and attach destroy and rebuild the view but keep the same fragment instance. The
        // rows must still be exactly items 5 to 9, not a second copy of them.
        fragment.parentFragmentManager.beginTransaction().detach(fragment).commitNow()
        fragment.parentFragmentManager.beginTransaction().attach(fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        Screens.until { list.findViewHolderForAdapterPosition(1) != null }
        val adapter = list.adapter as NewsListAdapter2
        assertEquals(newestIds.take(5), adapter.bannerData!!.map { it.id })
        assertEquals(newestIds.subList(5, 10), adapter.adapter.data!!.map { it.id })
    }

    @Test
    fun newsListActivity_twoColumnGridWithPaging() {
        val activity = Robolectric.buildActivity(NewsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter as NewsListAdapter2
        Screens.until { adapter.adapter.itemCount == 10 }
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        list.scrollToPosition(adapter.itemCount - 1)
        // Idles the looper so the scroll is laid out before the drag is dispatched on top of it.
        shadowOf(activity.mainLooper).idle()
        swipeUp(list)
        Screens.until { adapter.adapter.itemCount == news.size }
        assertEquals(newestIds, adapter.adapter.data!!.map { it.id })
    }

    @Test
    fun newsLike_flipsStoredFlagAndCount_andTellsTheServer() {
        val (_, list) = newsFragment()
        // The first row's item and the store's map with the same id. The map is what the backend
        // updates when the like is sent.
        val item = (list.adapter as NewsListAdapter2).adapter.data!![0]
        val stored = news.first { it["id"] == item.id }
        val count = item.likeCount
        // Adapter position 1 holds data[0], because position 0 is the banner.
        val heart = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.imgLove)
        // The first tap sets the Config flag "news_<id>" to 1 and raises the in-memory count at
        // once. The store's count changes later, so the test waits for it.
        heart.performClick()
        assertEquals(1, Config.getInt("news_${item.id}", 0))
        assertEquals(count + 1, item.likeCount)
        Screens.until { (stored["likeCount"] as Number).toInt() == count + 1 }
        // The second tap undoes the like: the flag returns to 0 and the stored count returns to
        // its starting value.
        heart.performClick()
        assertEquals(0, Config.getInt("news_${item.id}", 0))
        Screens.until { (stored["likeCount"] as Number).toInt() == count }
    }

    @Test
    fun newsDetail_showsTheArticleHtml() {
        // Only the id "n3" and a title go in the intent. The page must fetch the article by that
        // id.
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("id", "n3").putExtra("title", "News")
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webView))
        // The shadow keeps the last loadData call, so this waits for any load. The loaded data
        // must equal the stored content exactly.
        Screens.until { web.lastLoadData != null }
        assertEquals(news.first { it["id"] == "n3" }["content"], web.lastLoadData.data)
    }

    @Test
    fun parkedDomainDialog_showsBothDomains_andCloses() {
        // A bare AppCompatActivity hosts the dialog. ParkerdDialog is found by the host class's
        // name as its fragment tag.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ParkerdDialog.show(activity)
        shadowOf(activity.mainLooper).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(AppCompatActivity::class.java.name) as ParkerdDialog
        val text = dialog.requireView().findViewById<TextView>(R.id.tvContent).text.toString()
        // Both domains must appear and no %s may be left, so both format arguments were filled.
        // The text is passed as the failure message so it shows when the check fails.
        assertTrue(text, text.contains("streaming.example") && text.contains("portal.example") && !text.contains("%s"))
        // Tapping ivKnowIt and idling the looper removes the dialog fragment.
        dialog.requireView().findViewById<View>(R.id.ivKnowIt).performClick()
        shadowOf(activity.mainLooper).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag(AppCompatActivity::class.java.name))
    }
}

/** A finger drag upwards over the view, from its middle to its top. */
private fun swipeUp(view: View) {
    // All events share one down time t, and each comes 10 ms after the last: 0, 10, 20 and 30 ms.
    val t = SystemClock.uptimeMillis()
    val x = view.width / 2f
    // The y path runs from half the height to a quarter, then to 1, where the finger lifts. For a
    // height of 800 that is 400, 200, 1 and 1, at a fixed x in the middle.
    listOf(MotionEvent.ACTION_DOWN to view.height / 2f, MotionEvent.ACTION_MOVE to view.height / 4f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
        .forEachIndexed { i, (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0)) }
}
