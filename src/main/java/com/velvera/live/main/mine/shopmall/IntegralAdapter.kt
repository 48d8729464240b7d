/*
 * Binds rows of points or coin history, and setData replaces the whole list and redraws it.
 */
package com.velvera.live.main.mine.shopmall

import android.view.ViewGroup
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.IntegralDetail
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Rows of a points or ball-coin history: what, when, the change and the total after it. */
class IntegralAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    private var data: ArrayList<IntegralDetail?> = ArrayList()

    fun setData(list: ArrayList<IntegralDetail?>) {
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        parent.newBaseViewHolder(R.layout.item_mine_record, this)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Null entries count as rows but bind nothing.
        val item = data[position] ?: return
        holder.getTextView(R.id.tvName).text = item.title
        holder.getTextView(R.id.tvTime).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(item.time * 1000))
        // Positive values get a plus sign: 5 shows "+5", -3 shows "-3", and 0 shows "0".
        holder.getTextView(R.id.tvCount).text = if (item.points > 0) "+${item.points}" else "${item.points}"
        holder.getTextView(R.id.tvTotal).text = "${item.total}"
    }
}
