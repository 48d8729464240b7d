/*
 * Shows match search results, split into two kinds by a radio group. Refresh asks the view model
 * to search matches by its title. New results and a change of radio choice both run filter(),
 * which passes the matching subset to the list. Tapping a collect icon stars or unstars that
 * match.
 */
package com.velvera.live.search.match

import android.view.View
import android.widget.RadioGroup
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.common.SearchResultAdapter
import com.velvera.live.entity.SearchResult
import com.velvera.live.main.schedule.MatchListAdapter.Adapter
import com.velvera.live.search.result.SearchResultFragment

class MatchFragment : SearchResultFragment() {
    /**
     * Does nothing here, because the list is filled from matchResult in observe().
     */
    override fun setResult(searchResult: SearchResult) {

    }


    override val contentLayout: Int
        get() = R.layout.fragment_match_search_result
    private val matchAdapter by lazy {
        SearchResultAdapter(Adapter()).apply {
            adapter.setOnItemChildClickListener { view, position ->
                when (view.id) {
                    R.id.ivCollect -> {
                        adapter.data?.getOrNull(position)?.let {
                            // The collect icon toggles: a starred match is unstarred, and any
                            // other match is starred.
                            if (GlobalViewModel.isStar(it)) {
                                viewModel?.unStarMatch(it)
                            } else {
                                viewModel?.starMatch(it)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        // Changing the selected kind re-filters the last results without starting a new search.
        requireView().findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { _, _ ->
            filter()
        }
    }

    override val adapter: SearchResultAdapter<Adapter>
        get() = matchAdapter

    override fun refresh() {
        viewModel?.searchMatch(viewModel?.title)
    }

    override fun observe() {
        viewModel?.searchingMatch?.observe(this) {
            refreshLayout.isRefreshing = it
        }
        viewModel?.matchResult?.observe(this) { filter() }
        // Redraws every row when user info changes, since each row's star state is read from
        // GlobalViewModel.
        GlobalViewModel.userInfo.observe(this) { matchAdapter.notifyDataSetChanged() }
    }

    private fun filter() {
        // If there are no results yet, the list is left unchanged.
        viewModel?.matchResult?.value?.let { value ->
            matchAdapter.adapter.setData(
                if (requireView().findViewById<RadioGroup>(R.id.rgType).checkedRadioButtonId == R.id.rbFootball) {
                    value.filter {
                        it.type == 1
                    }
                } else {
                    value.filter { it.type == 2 }
                }
            )
            matchAdapter.finishLoadMore(false)
        }
    }
}
