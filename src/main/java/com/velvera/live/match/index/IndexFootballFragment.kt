/*
 * Lists each company's initial and current odds for the room's match and opens the history for a
 * tapped one. The match comes from the hosting RoomActivity, and the view model fills its
 * companies LiveData. The observer hands that list to the inner CompanyAdapter, which sits inside
 * an EmptyAdapter.
 */
package com.velvera.live.match.index

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.fragment.BaseFragment
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.common.EmptyAdapter
import com.velvera.live.entity.IndexItem
import com.velvera.live.room.RoomActivity

/** The room's odds tab: each company's initial and latest odds; a row opens its history sheet. */
class IndexFootballFragment : BaseFragment<IndexViewModel>() {

    companion object {
        fun newIndexFragment(matchType: Int?): Fragment = IndexFootballFragment()
    }

    /**
     * Null outside a RoomActivity; read once, on first use.
     */
    private val matchType: Int? by lazy { (activity as? RoomActivity)?.matchType }
    private val matchId: String? by lazy { (activity as? RoomActivity)?.matchId }

    private val adapter by lazy { EmptyAdapter(CompanyAdapter()) }

    override fun getContentLayout(): Int = R.layout.layout_recycler_view

    override fun onContentViewCreated(view: View) {
        super.onContentViewCreated(view)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.adapter.setOnItemClickListener { v, position ->
            adapter.adapter.items?.getOrNull(position)?.let {
                IndexDetailActivity.start(v.context, matchType, matchId, it.company_id, 0, it.companyName)
            }
        }
        viewModel.companies.observe(viewLifecycleOwner) {
            adapter.adapter.items = it
            // Notifies the wrapper, not the inner adapter, because the wrapper is the one attached
            // to the list.
            adapter.notifyDataSetChanged()
        }
        viewModel.getIndex(matchType, matchId)
    }

    private class CompanyAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
        var items: List<IndexItem>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
            parent.newBaseViewHolder(R.layout.item_index_company, this)

        override fun getItemCount(): Int = items?.size ?: 0

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            val item = items?.getOrNull(position) ?: return
            holder.setOnClickListener()
            holder.getTextView(R.id.tvName).text = item.companyName
            // Joins the values with two spaces; a null list leaves the text empty.
            holder.getTextView(R.id.tvInitial).text = item.initialList?.joinToString("  ")
            holder.getTextView(R.id.tvValue).text = item.realTime?.joinToString("  ")
        }
    }
}
