/*
 * Lists the live rooms of one match type in a two-column grid, with pull to refresh and load-more.
 * page is the only paging state: refresh sets it to 1, load-more raises it, and load passes it to
 * the view model. The view model answers every page on its single lives LiveData. The observer
 * uses the current page to decide whether the answer replaces the list or is appended.
 */
package com.velvera.live.main.home.list

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.getColor
import com.velvera.live.R

/**
 * The live rooms of one match type, two to a row, paged, with pull to refresh.
 */
class LiveListFragment : BaseFragment<LiveListViewModel>() {

    /**
     * Null when there are no arguments; load then uses type 0.
     */
    val matchType: Int? get() = arguments?.getInt("type")

    private val refreshLayout by lazy { findViewById<SwipeRefreshLayout>(R.id.srl_refresh) }
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recycler_view) }
    private val adapter by lazy { LiveListAdapter(viewModel) }
    private var page = 1

    override fun getContentLayout(): Int = R.layout.layout_refreshable_recycler_view

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        refreshLayout.setColorSchemeColors(getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener { page = 1; load() }
        val manager = GridLayoutManager(context, 2)
        // Rows the header adapter marks TYPE_FULL_ROW span both columns; other rows take one
        // column, so they sit two to a line.
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int =
                if (adapter.getItemViewType(position) == BaseHeaderAdapter.TYPE_FULL_ROW) 2 else 1
        }
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        adapter.setLoadMoreListener { page++; load() }
        // Any answer, success or failure, stops the refresh spinner.
        viewModel.lives.observe(viewLifecycleOwner) { list ->
            refreshLayout.isRefreshing = false
            // Page 1 replaces the rows; a later page appends, and a null result adds nothing.
            adapter.adapter.data = if (page == 1) list else adapter.adapter.data.orEmpty() + list.orEmpty()
            // Only a page of exactly PAGE_SIZE (20) keeps load-more on; 13 items or a failure ends
            // it.
            adapter.finishLoadMore(list?.size == LiveListViewModel.PAGE_SIZE)
        }
        load()
    }

    private fun load() {
        viewModel.getLiveList(matchType ?: 0, page)
    }

    companion object {
        fun newInstance(type: Int): LiveListFragment = LiveListFragment().apply {
            arguments = Bundle().apply { putInt("type", type) }
        }
    }
}
