/*
 * Shows a paged two-column news grid that reloads on swipe and loads more when scrolling ends at
 * the bottom. PageIndex is the shared state. A swipe resets it to 1, and reaching the last row
 * while idle increments it. Each change is followed by initData(), which requests that page. The
 * newsList observer then fills the rows and stops the spinner. showLoading and hideLoading map the
 * base class's loading state onto the refresh spinner.
 */
package com.velvera.live.main.home.news

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.getDimen
import com.velvera.live.R
import com.velvera.live.main.home.NewsListAdapter2

class NewsListActivity  : BaseStatefulActivity<NewsListViewModel>(), SwipeRefreshLayout.OnRefreshListener {

    private val refreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.srl_refresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    private val adapter by lazy { NewsListAdapter2() }
    /**
     * The page to request next. The observer reads it to choose between replacing and appending,
     * so it must be set before initData() is called.
     */
    private var PageIndex = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_refreshable_recycler_view)
        refreshLayout.setColorSchemeColors(com.velvera.base.util.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        recyclerView.setPadding(0, getDimen(R.dimen.dp10), 0, 0)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        // Page 1 replaces the rows, later pages add to them.
        viewModel.newsList.observe(this) {
            adapter.adapter.data = if (PageIndex == 1) it.list else adapter.adapter.data.orEmpty() + it.list
            hideLoading()
        }
        recyclerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Starts at 0 and holds the last visible position from the most recent onScrolled.
            var lastVisibleItem: Int? = 0
            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {
                super.onScrollStateChanged(view, newState)
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 判断是否滚动到底部
                    // Example: with 20 items, a last visible position of 19 gives 19 + 1 == 20, so
                    // the next page is requested.
                    if (lastVisibleItem!! + 1 == adapter.itemCount) { //加载更多功能的代码
                        PageIndex ++
                        initData()
                    }
                }

            }

            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(view, dx, dy)
                val layoutManager = view.layoutManager as GridLayoutManager?
                lastVisibleItem = layoutManager!!.findLastVisibleItemPosition()
            }
        })
        initData()
    }

    override fun onRefresh() {
        PageIndex = 1
        initData()
    }

    fun initData(){
        viewModel.getNewsList(PageIndex)
    }

    override fun showLoading() {
        refreshLayout.isRefreshing = true
    }

    override fun hideLoading() {
        refreshLayout.isRefreshing = false
    }
}
