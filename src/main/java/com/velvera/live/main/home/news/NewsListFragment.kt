/*
 * Shows a paged news list in a swipe-to-refresh layout, with a banner above it. The first page's
 * first five items fill the banner and the rest fill the list. Later pages are appended to the
 * list. Load-more raises the page index and asks the view model again, and the single observer
 * merges each reply into the two shared lists. Refresh empties both lists and starts again at page
 * 1. The search and tab headers are shown or hidden from the constructor argument.
 */
package com.velvera.live.main.home.news

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.ColorUtils
import com.velvera.base.fragment.BaseStatefulFragment
import com.velvera.base.util.gone
import com.velvera.base.util.getColor
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.News2
import com.velvera.live.main.home.NewsListAdapter2

class NewsListFragment(showHeader:Boolean = true) : BaseStatefulFragment<NewsListViewModel>(),
    SwipeRefreshLayout.OnRefreshListener {
    // Kept in the arguments, so a fragment the system recreates keeps it.
    init { arguments = Bundle().apply { putBoolean("showHeader", showHeader) } }
    /**
     * Read from the arguments on each access, so it still holds after the system recreates the
     * fragment.
     */
    private val showHeader get() = requireArguments().getBoolean("showHeader")
    /**
     * These views are looked up on each access, so they only work once the content view exists.
     */
    private val refreshLayout:SwipeRefreshLayout get() = findViewById(R.id.srl_refresh)
    private val recyclerView:RecyclerView get() = findViewById(R.id.recycler_view)
    private val lvSearch:View get() = findViewById(R.id.lvSearch)
    private val lvTab:View get() = findViewById(R.id.lvTab)
    private val adapter: NewsListAdapter2 by lazy { NewsListAdapter2() }
    override fun getContentLayout() = R.layout.fragment_news
    /**
     * The observer fills this list and onRefresh clears it.
     */
    private val newsList = arrayListOf<News2.ListBean>()
    private val bannerList = arrayListOf<News2.ListBean>()
    /**
     * The page that initData asks for; load-more raises it and refresh sets it back to 1.
     */
    private var PageIndex = 1

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        refreshLayout.setColorSchemeColors(getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setBackgroundColor(ColorUtils.getColor(R.color.white))
        recyclerView.adapter = adapter
        adapter.setLoadMoreListener{
            PageIndex++
            initData()
        }
        // Observed once per fragment; a new view starts again at page 1.
        if (!viewModel.newsList.hasObservers()) viewModel.newsList.observe(this){

            // A non-empty banner means the first page is already in, so this reply is a later page
            // and goes only to the list.
            if(bannerList.size > 0){
                newsList.addAll(it.list)
            } else {
                // On the first page, 8 items give a banner of 5 and a list of 3, while 4 items
                // give a banner of 4 and an empty list.
                if(it.list.size > 5){
                    bannerList.addAll(it.list.take(5))
                    newsList.addAll(it.list.drop(5))
                } else {
                    bannerList.addAll(it.list)
                    newsList.clear()
                }
            }
            // More can be loaded while the loaded count is below totalCount, so 5 banner items
            // plus 15 list items against a total of 42 keeps load-more on.
            adapter.finishLoadMore(newsList.size + bannerList.size < it.totalCount)
            adapter.adapter.data = newsList
            adapter.bannerData = bannerList
            refreshLayout.isRefreshing = false
        }

        // The first load goes through onRefresh, so it also needs the list to be idle.
        onRefresh()
        GlobalViewModel.logAction(27)
        if(showHeader) {
            lvSearch.visible()
            lvTab.visible()
        } else {
            lvSearch.gone()
            lvTab.gone()
        }
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onRefresh() {

        // Only an idle list is reset and reloaded; during a scroll the lists and page index stay
        // as they are.
        if(recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE){
            newsList.clear()
            bannerList.clear()
            // The adapter gets the emptied list before the new first page arrives.
            adapter.adapter.data = newsList
            PageIndex = 1
            initData()
        }
    }

    private fun initData(){
        viewModel.getNewsList(PageIndex)
    }
}
