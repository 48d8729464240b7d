/*
 * Wraps any RecyclerView adapter and adds an empty state. While the wrapped adapter has no items,
 * this one reports a single row whose view type is the layout id layout_fr_no_data and inflates
 * that layout; otherwise it forwards counts, view types, holder creation and binding. An observer
 * on the wrapped adapter turns each of its change notices into a full refresh here.
 */
package com.velvera.live.common

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.util.inflate
import com.velvera.live.R

/**
 * Shows the rows of adapter, or one layout_fr_no_data row while adapter has none.
 */
class EmptyAdapter<T : RecyclerView.Adapter<*>>(val adapter: T) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Unchecked cast, so that the wrapped adapter's typed create and bind methods can be called
     * with plain ViewHolders.
     */
    @Suppress("UNCHECKED_CAST")
    private val inner get() = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    init {
        // Any change may switch between the rows and the empty row, so everything is redrawn.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = notifyDataSetChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = notifyDataSetChanged()
        })
    }

    /**
     * For example, 0 inner items give 1 row (the empty row) and 5 inner items give 5 rows.
     */
    override fun getItemCount(): Int = if (adapter.itemCount == 0) 1 else adapter.itemCount

    override fun getItemViewType(position: Int): Int =
        if (adapter.itemCount == 0) R.layout.layout_fr_no_data else adapter.getItemViewType(position)

    /**
     * The layout id doubles as the view type, so any view type equal to it is treated as the empty
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == R.layout.layout_fr_no_data) object : RecyclerView.ViewHolder(inflate(parent, viewType)) {}
        else inner.onCreateViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty row is never bound, because the inner adapter has no item at position 0 of an
        // empty list.
        if (adapter.itemCount > 0) inner.onBindViewHolder(holder, position)
    }
}
