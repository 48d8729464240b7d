/*
 * Checks the base classes of the library outside the app. It uses a plain Application and small
 * subclasses: Rows, Listed and Pulled. A RecyclerView is measured and laid out by hand so that
 * holders exist without a window pass. The tests cover the header adapter's positions and its
 * empty and load-more rows, the refresh fragment's empty state, the StopWatch ticks, Config's
 * shared file, and the thread switch in rx.
 */
package com.velvera.base

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.fragment.RefreshFragment
import com.velvera.base.util.Config
import com.velvera.base.util.StopWatch
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.rx
import com.velvera.base.vm.DefaultViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config as RoboConfig
import java.time.Duration

/**
 * Rows binds each string into item_search_type. setOnClickListener on the holder routes taps to
 * the adapter's item click listener.
 */
class Rows(var data: List<String>) : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = parent.newBaseViewHolder(R.layout.item_search_type, this)
    override fun getItemCount() = data.size
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setOnClickListener()
        holder.getTextView(R.id.tvName).text = data[position]
    }
}

/**
 * Listed wraps Rows with a header layout and an empty layout, and counts how often the header is
 * bound.
 */
class Listed(rows: Rows) : BaseHeaderAdapter<Rows>(rows) {
    var headerBound = 0
    override fun getHeaderLayout() = R.layout.item_search_type
    override fun bindHeader(holder: BaseAdapter.BaseViewHolder) {
        headerBound++
    }
    override fun getEmptyLayout() = R.layout.layout_no_data_refresh
}

/**
 * Pulled counts each refresh after the base refresh has run.
 */
class Pulled : RefreshFragment<DefaultViewModel>() {
    var refreshes = 0
    override fun getContentLayout() = R.layout.item_search_type
    override fun refresh(view: View?) {
        super.refresh(view)
        refreshes++
    }
}

@RunWith(RobolectricTestRunner::class)
@RoboConfig(application = android.app.Application::class)
class BaseRulesTest {

    /**
     * The list is measured and laid out at an exact 480x2000, so it binds its rows at once without
     * a real window pass.
     */
    private fun show(activity: Activity, adapter: RecyclerView.Adapter<*>) = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        this.adapter = adapter
        activity.setContentView(this)
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
    }

    @Test
    fun headerAdapterPutsTheHeaderFirst_listenersGetInnerPositions_emptyRowWhenNoRows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rows = Rows(listOf("a", "b", "c"))
        val adapter = Listed(rows)
        val clicked = mutableListOf<Int>()
        rows.setOnItemClickListener { _, position -> clicked += position }
        val list = show(activity, adapter)

        // The count is 3 rows plus the header, which gives 4; the header at position 0 uses the
        // full-row type.
        assertEquals(4, adapter.itemCount)
        assertEquals(BaseHeaderAdapter.TYPE_FULL_ROW, adapter.getItemViewType(0))
        assertEquals(1, adapter.headerBound)
        // Adapter position 2 is inner row 1, "b", and a tap on it reports the inner position 1,
        // not 2.
        val row = list.findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("b", (row as TextView).text.toString())
        row.performClick()
        assertEquals(listOf(1), clicked)

        // With no rows left, the count is the header plus the empty row, 2, and the empty row is
        // also full-row.
        rows.data = emptyList()
        rows.onDataChanged()
        assertEquals(2, adapter.itemCount)
        assertEquals(BaseHeaderAdapter.TYPE_FULL_ROW, adapter.getItemViewType(1))
    }

    @Test
    fun loadMoreRowAsksForTheNextPageOnce_untilFinishLoadMore() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val rows = Rows(listOf("a"))
        val adapter = Listed(rows)
        var pages = 0
        adapter.setLoadMoreListener { pages++ }
        show(activity, adapter)
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the count is the header, one row and the load-more row, 3; the listener
        // has asked for a page exactly once.
        assertEquals(3, adapter.itemCount)
        assertEquals(1, pages)

        // finishLoadMore(false) removes the load-more row and leaves the header and one row.
        adapter.finishLoadMore(false)
        assertEquals(2, adapter.itemCount)
    }

    @Test
    fun refreshFragmentRefreshesOnEmptyStateButton_andShowsItsOwnEmptyState() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Pulled()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The empty-state view is found as the parent of its refresh button, and it is hidden at
        // the start.
        val empty = fragment.requireView().findViewById<View>(R.id.rrl_refresh).parent as View
        assertEquals(View.GONE, empty.visibility)

        fragment.setNoData(true)
        assertEquals(View.VISIBLE, empty.visibility)
        // The default button runs the fragment's refresh once.
        empty.findViewById<View>(R.id.rrl_refresh).performClick()
        assertEquals(1, fragment.refreshes)

        var tries = 0
        // The three-argument form sets the tip, the action label and a callback; the button then
        // runs the callback.
        fragment.setNoData(true, R.string.tip_webview_error, R.string.search_type_all) { tries++ }
        assertEquals(fragment.getString(R.string.search_type_all), empty.findViewById<TextView>(R.id.tv_action).text.toString())
        empty.findViewById<View>(R.id.rrl_refresh).performClick()
        assertEquals(1, tries)
        fragment.setNoData(false)
        assertEquals(View.GONE, empty.visibility)
    }

    @Test
    fun stopWatchTicksAtOnceThenEverySecond_untilCancelled() {
        var ticks = 0
        val watch = StopWatch(object : StopWatch.View {
            override fun onTick() {
                ticks++
            }
        })
        val looper = shadowOf(Looper.getMainLooper())
        // Calling start a second time does not add a second ticker: there is one tick at once and
        // one per second after, so 3 ticks after 2 s. After cancel the count stays at 3.
        watch.start()
        watch.start()
        looper.idle()
        assertEquals(1, ticks)
        looper.idleFor(Duration.ofSeconds(2))
        assertEquals(3, ticks)
        watch.cancel()
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(3, ticks)
    }

    @Test
    fun configKeepsItsValuesInTheSharedConfigFile() {
        // Config writes into the shared preferences file named "config" and reads values put there
        // directly.
        Config.putInt("PLAY_TIME", 42)
        Config.putString("WebAPP", "https://h5.example")
        val file = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE)
        assertEquals(42, file.getInt("PLAY_TIME", 0))
        assertEquals("https://h5.example", file.getString("WebAPP", null))
        file.edit().putBoolean("SHOW_CHAT_HB", true).commit()
        assertEquals(true, Config.getBoolean("SHOW_CHAT_HB", false))
    }

    @Test
    fun rxRunsTheBlockOffTheMainThreadAndDeliversOnIt() {
        val main = Thread.currentThread()
        var worker: Thread? = null
        var delivered: Thread? = null
        var result = 0
        // The block adds 1 to 20 off the main thread, and the result of 21 must reach onNext on
        // the main thread.
        rx(20, { worker = Thread.currentThread(); it + 1 }, object : rx.Observer<Int> {
            override fun onNext(t: Int) {
                delivered = Thread.currentThread()
                result = t
            }
            override fun onError(e: Throwable) {}
            override fun onCompleted() {}
        })
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5000
        // For up to 5 s the loop polls, idling the main looper so the posted result is delivered;
        // a result of 0 means nothing has arrived yet.
        while (result == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            looper.idle()
        }
        assertEquals(21, result)
        assertNotEquals(main, worker)
        assertEquals(main, delivered)
    }
}
