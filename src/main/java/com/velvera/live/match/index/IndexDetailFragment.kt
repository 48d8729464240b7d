/*
 * Shows one company's odds history for one market as a header layout over a list. newInstance
 * picks the class, and the arguments pick the header and the row adapter. onContentViewCreated
 * inflates the header, attaches the adapter and asks the view model for the detail, whose LiveData
 * fills the adapter.
 */
package com.velvera.live.match.index

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.fragment.BaseFragment
import com.velvera.live.R

/**
 * One market's odds history for one company: a table header (getTableTabResId) over the rows
 * (getIndexAdapter). Index is the 1-based tab: football handicap, win-draw-win, total goals,
 * corners; basketball handicap, win-lose, total points.
 */
open class IndexDetailFragment : BaseFragment<IndexViewModel>() {

    companion object {
        fun newInstance(matchType: Int, matchId: String, companyId: Int, index: Int): Fragment {
            // The basketball handicap (type 2, index 1) goes to IndexDetailRfFragment; every other
            // pair uses this class.
            val fragment = if (matchType == 2 && index == 1) IndexDetailRfFragment() else IndexDetailFragment()
            return fragment.apply {
                arguments = Bundle().apply {
                    putInt("matchType", matchType)
                    putString("matchId", matchId)
                    putInt("companyId", companyId)
                    putInt("index", index)
                }
            }
        }
    }

    private val matchType by lazy { requireArguments().getInt("matchType") }
    private val index by lazy { requireArguments().getInt("index") }

    /** The football win-draw-win tab, which has its own columns. */
    private val winDrawWin get() = matchType == 1 && index == 2

    private val adapter: IndexDetailAdapter by lazy {
        // For example, type 1 with index 2 gets the win-draw-win adapter, and type 1 with index 3
        // gets the plain one.
        if (winDrawWin) IndexDetailFootSfpAdapterFactory() else IndexDetailAdapter()
    }

    override fun getContentLayout(): Int = R.layout.fragment_index_detail

    open fun getTableTabResId(): Int =
        if (winDrawWin) R.layout.item_index_detail_head_sfp else R.layout.item_match_index_basktball_tab_h_rf

    /**
     * An override must return the same instance on each call: the list is attached to one call's
     * result and the observer feeds data to another.
     */
    open fun getIndexAdapter(): IndexDetailAdapter = adapter

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        val header = findViewById<ViewGroup>(R.id.header)
        // Attached straight into the header container.
        LayoutInflater.from(view.context).inflate(getTableTabResId(), header, true)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = getIndexAdapter()
        viewModel.detail.observe(viewLifecycleOwner) { getIndexAdapter().data = it }
        val args = requireArguments()
        // A missing match id is sent as an empty string.
        viewModel.getIndexDetail(matchType, args.getString("matchId") ?: "", args.getInt("companyId"), index)
    }
}
