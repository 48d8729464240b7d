/*
 * Lists route indexes as labels; setData swaps the list and refreshes.
 */
package com.velvera.live.room.router

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.getString
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

/**
 * The lines to choose from, by index; line 0 reads "line 1".
 */
class RouterAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    /**
     * Holds the caller's own list, not a copy, so later changes to it show on the next refresh.
     */
    private var data: List<Int> = emptyList()

    fun setData(list: ArrayList<Int>) {
        data = list
        onDataChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_room_router, this)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.setOnClickListener()
        // Labels count from one: data [0, 2] shows the router string followed by 1 and then 3.
        holder.getTextView(R.id.tvRouter).text = getString(R.string.router) + (data[position] + 1)
    }
}
