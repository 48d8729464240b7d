package com.velvera.live.main.schedule

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvera.base.fragment.BaseFragment
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R

/**
 * Only attaches an empty MatchListAdapter to the list; this fragment loads no data itself. The
 * views are looked up in the current content view on each use, so they must not be touched before
 * the content view exists.
 */
class MatchListFragment : BaseFragment<DefaultViewModel>() {

    override fun getContentLayout(): Int = R.layout.layout_refreshable_recycler_view

    private val swipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.srl_refresh)

    private val recyclerView get() =
        findViewById<RecyclerView>(R.id.recycler_view)

    private val scheduleAdapter by lazy { MatchListAdapter() }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        recyclerView.adapter = scheduleAdapter
    }
}
