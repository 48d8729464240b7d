/*
 * A ListView adapter that shows News titles in item_home_news rows; tapping a row calls jump on
 * that News item. Rows are recycled through a ViewHolder kept in each view's tag. Assigning data
 * calls notifyDataSetChanged.
 */
package com.velvera.live.main.home

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.velvera.base.util.inflate
import com.velvera.live.R
import com.velvera.live.entity.News

class NewsAdapter : BaseAdapter() {

    companion object {
        const val NEWS_ADAPTER_CODE = 1791370877
    }

    var data: List<News>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount(): Int = data?.size ?: 0

    override fun getItem(position: Int): News? = data?.getOrNull(position)

    /**
     * The id is the position, so ids are not stable when data changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        var holder: ViewHolder
        // A row is inflated only when no recycled view is given; its tag then holds the ViewHolder
        // that the else branch reads back.
        if (convertView == null) {
            view = parent.inflate(R.layout.item_home_news)
            holder = ViewHolder()
            holder.tvName = view.findViewById(R.id.tvName)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // The listener is replaced on every bind, so a recycled row acts on its current position
        // and reads data when clicked.
        view.setOnClickListener { data?.getOrNull(position)?.jump(view.context) }
        holder.tvName?.text = data?.getOrNull(position)?.title
        return view
    }

    private class ViewHolder {

        var tvName: TextView? = null

    }

}
