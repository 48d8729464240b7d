/*
 * Builds the home feed: each Recommend becomes one section with a title and a nested RecyclerView
 * whose adapter depends on the section's type. Assigning data calls onDataChanged. getItemViewType
 * returns a layout resource ID, and onCreateViewHolder inflates that ID directly. onBindViewHolder
 * then uses the same type switch to pick the inner adapter. Type 2 gets a ranked anchor list with
 * a "more" link, type 3 gets news, and anything else gets live rooms.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.newBaseViewHolder
import com.velvera.live.R
import com.velvera.live.entity.IMAnchor
import com.velvera.live.entity.Live
import com.velvera.live.entity.News2
import com.velvera.live.entity.Recommend
import com.velvera.live.main.anchor.star.AnchorStarActivity

class HomeNewAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    var data: List<Recommend>? = null
        set(value) {
            field = value
            onDataChanged()
        }

    /**
     * The layout ID serves as the view type. A row with type 2 inflates the rank layout, and type
     * 3 inflates the news layout. Any other type, including a null one, falls through to the live
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data?.get(position)?.type) {
            2 -> R.layout.item_home_rankhost
            3 -> R.layout.item_home_last_news
            else -> {
                R.layout.item_home_live
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(viewType, this)
    }

    override fun getItemCount() = data?.size ?: 0
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // getOrNull lets a position past the end bind nothing instead of throwing.
        data?.getOrNull(position)?.let {  item ->
            holder.setOnClickListener()
            when (item.type) {
                2 -> {
                    holder.getTextView(R.id.tvTitle).text = item.title
                    // Each bind creates a fresh inner adapter. item.list is cast to the element
                    // type that matches this section's type, so a list that doesn't fit the type
                    // fails here.
                    holder.getRecyclerView(R.id.rankLive).adapter = HomeRankHostAdapter().apply {
                        data = item.list as ArrayList<IMAnchor>
                    }
                    holder.getTextView(R.id.tvMore).setOnClickListener {
                        // 明星主播
                        AnchorStarActivity.start(it.context)
                    }
                }
                3 -> {
                    holder.getTextView(R.id.tvTitle).text = item.title
                    holder.getRecyclerView(R.id.newsList).adapter = HomeNewsListAdapter().apply {
                        data = item.list as ArrayList<News2.ListBean>
                    }
                }
                else -> {
                    holder.getTextView(R.id.tvTitle).text = item.title
                    holder.getRecyclerView(R.id.homeLive).adapter = RecommendAdapter().apply {
                        // The live section passes its list through RecommendAdapter's
                        // adapter.recommList, not through a data property.
                        adapter.recommList = item.list as ArrayList<Live>
                    }
                }
            }
        }
    }
}
