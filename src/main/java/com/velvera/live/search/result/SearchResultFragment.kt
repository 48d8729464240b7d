/*
 * Base for result pages. onCreateView inflates the subclass's contentLayout and attaches its
 * adapter, then onViewCreated runs onContentViewCreated and then observe. A pull on refreshLayout
 * calls refresh, which by default only stops the spinner.
 */
package com.velvera.live.search.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvera.live.R
import com.velvera.live.common.SearchResultAdapter
import com.velvera.live.entity.SearchResult

/**
 * One page of search results. The content layout holds the pull-to-refresh refreshLayout and the
 * recyclerView that shows the adapter; the pages of one activity share its SearchResultViewModel.
 */
abstract class SearchResultFragment : Fragment() {

    abstract val contentLayout: Int

    /**
     * Read in onCreateView, so it must be ready before the view is created.
     */
    abstract val adapter: SearchResultAdapter<*>

    abstract fun setResult(searchResult: SearchResult)

    /**
     * Scoped to the activity, so every page in it gets the same instance; null while detached.
     */
    val viewModel: SearchResultViewModel?
        get() = activity?.let { ViewModelProvider(it)[SearchResultViewModel::class.java] }

    /**
     * Looked up on each access through requireView, which throws when there is no view.
     */
    val refreshLayout: SwipeRefreshLayout
        get() = requireView().findViewById(R.id.refreshLayout)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(contentLayout, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onContentViewCreated(view)
        observe()
    }

    open fun onContentViewCreated(view: View) {
        refreshLayout.setOnRefreshListener { refresh() }
    }

    open fun refresh() {
        refreshLayout.isRefreshing = false
    }

    open fun observe() {
    }
}
