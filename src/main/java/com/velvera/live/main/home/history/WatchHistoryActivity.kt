/*
 * Shows the watch history as a two-column grid with pull-to-refresh. onCreate sets up the spinner,
 * the grid and the adapter, then calls refresh(). refresh() shows the spinner, puts the adapter
 * into its loading state and asks the view model for history. The history observer then gives the
 * list to the inner adapter, ends load-more and hides the spinner. The first load and every swipe
 * take this same path.
 */
package com.velvera.live.main.home.history

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ColorUtils
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.getDimen
import com.velvera.live.R

class WatchHistoryActivity : BaseTitleBarActivity<WatchHistoryViewModel>() {
    private val refreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.srl_refresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    private val adapter by lazy { WatchHistoryAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_refreshable_recycler_view)
        refreshLayout.setColorSchemeColors(ColorUtils.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener {
            refresh()
        }
        recyclerView.setPadding(0, getDimen(R.dimen.dp10), 0, 0)
        val manager = GridLayoutManager(this, 2)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View type 26215 spans the full row
                if (adapter.getItemViewType(position) == BaseHeaderAdapter.TYPE_FULL_ROW) {
                    // Returning the span count of 2 makes the item fill the whole row; every other
                    // view type fills one of the two columns.
                    return 2
                }
                return 1
            }
        }
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        viewModel.history.observe(this) { data ->
            adapter.adapter.data = data
            adapter.finishLoadMore(false)
            refreshLayout.isRefreshing = false
        }
        // Starts the first load through the same path that a swipe uses.
        refresh()
    }

    private fun refresh() {
        refreshLayout.isRefreshing = true
        adapter.startLoading()
        viewModel.getHistory()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WatchHistoryActivity::class.java))
        }
    }
}
