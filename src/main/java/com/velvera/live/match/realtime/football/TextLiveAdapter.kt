/*
 * Shows text commentary rows from an untyped list of maps, setting each row's time and text from
 * the map's values as strings.
 */
package com.velvera.live.match.realtime.football

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R

/** The text commentary: each item's "time" and "data". */
class TextLiveAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var items: List<*>? = null

    fun setData(list: List<*>?) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        parent.newBaseViewHolder(R.layout.item_text_live, this)

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // A non-map item returns early and leaves the recycled row's old text.
        val item = items?.getOrNull(position) as? Map<*, *> ?: return
        // A missing key sets null, which clears the field.
        holder.getTextView(R.id.tvTime).text = item["time"]?.toString()
        holder.getTextView(R.id.tvContent).text = item["data"]?.toString()
    }
}
