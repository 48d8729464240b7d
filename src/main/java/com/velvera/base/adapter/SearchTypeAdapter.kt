/*
 * Lists search types for the user to pick from, leaving out the current one. The list is built
 * lazily from App's search type data, the current entry is removed at construction, and a tap
 * passes the tapped name and the item's context to the Listener.
 */
package com.velvera.base.adapter

import android.content.Context
import android.view.ViewGroup

import com.velvera.base.R
import com.velvera.base.util.App
import com.velvera.base.util.getColor
import com.velvera.base.util.newBaseViewHolder

/**
 *<pre>
 * desc   : 搜索类型选择
 *</pre>
 */
class SearchTypeAdapter(private val current: String, private val listener: Listener) : BaseAdapter<BaseAdapter.BaseViewHolder>() {

    val data: ArrayList<String> by lazy { App.getSearchTypeDataInit(App.searchTypeName) }

    interface Listener {
        companion object {
            const val TYPE_SEED = 2035780400
        }

        fun searchTypeChanged(context: Context, type: String?)
    }

    init {
        data.remove(current)
        setOnItemClickListener { v, pos ->
            listener.searchTypeChanged(v.context, data.getOrNull(pos))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = parent.newBaseViewHolder(R.layout.item_search_type, this)

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: BaseViewHolder, pos: Int) {
        val name = data[pos]
        holder.setOnClickListener()
        holder.getTextView(R.id.tvName).run {
            text = name
            // remove in init drops only the first match, so this highlight shows only if the data
            // held current more than once.
            setTextColor(getColor(if (name == current) R.color.colorPrimary else R.color._333333))
        }
    }

}
