/*
 * Lists news entries, each with a cover, title, publish time, like count and a heart toggle. Like
 * state is kept locally in Config under "news_<id>", where 1 means liked. Binding reads that key
 * to choose the heart icon and the count color. A tap on the heart flips the key, adjusts
 * likeCount in memory, redraws the list and then reports the new state through
 * GlobalViewModel.likeNews. A tap on the row opens NewsDetailActivity with the item's id, title
 * and content.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.util.Config
import com.velvera.base.util.getString
import com.velvera.base.util.invisible
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.News2
import com.velvera.live.main.home.news.NewsDetailActivity
import com.velvera.live.utils.getNumber

class HomeNewsListAdapter : BaseAdapter<BaseAdapter.BaseViewHolder>() {
    var data: List<News2.ListBean>? = null
        set(value) {
            field = value
            this.onDataChanged()
        }

    init {
        setOnItemClickListener { view, position ->
            data?.getOrNull(position)?.let {  item ->
                NewsDetailActivity.start(view.context, item.id, item.title, item.content)
            }
        }
        // This listener receives clicks from the child views registered in onBindViewHolder, which
        // here is only the heart.
        setOnItemChildClickListener { view, position ->
            data?.getOrNull(position)?.let { item ->
                when (view.id) {
                    R.id.imgLove -> {
                        // If the item is already liked, the count drops and 0 is stored. For
                        // example, 5 becomes 4. Otherwise the count rises, 5 becomes 6, and 1 is
                        // stored. The clamp stops an unliked count of 0 from going to -1.
                        val isLike = if (Config.getInt("news_${item.id}", 0) == 1) {
                            item.likeCount -= 1
                            if (item.likeCount < 0) {
                                item.likeCount = 0
                            }
                            0
                        } else {
                            item.likeCount += 1
                            1
                        }
                        // 是否喜欢
                        Config.putInt("news_${item.id}", isLike)
                        // The whole list is redrawn so that onBindViewHolder picks up the new
                        // Config value and likeCount. The server call comes after the local
                        // update.
                        notifyDataSetChanged()
                        GlobalViewModel.likeNews(item.id, isLike)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int) = R.layout.item_home_hot_news
    override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): BaseViewHolder {
        return parent.newBaseViewHolder(viewType, this)
    }

    override fun getItemCount(): Int = data?.size ?: 0
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        data?.getOrNull(position)?.let {
            holder.setOnClickListener()
            // Registering imgLove routes its clicks to the child click listener set in init, not
            // to the row click.
            holder.addOnChildClickListener(R.id.imgLove)
            holder.getImageView(R.id.ivCover).load(it.coverPicture)
            holder.getTextView(R.id.tvName).text = it.title
            // publishedAt is multiplied by 1000 before formatting, so a value of 1,700 becomes
            // 1,700,000. The publishment string is appended after the formatted time.
            holder.getTextView(R.id.tvTime).text =
                TimeUtil.format(it.publishedAt * 1000.toLong()) + R.string.publishment.getString()
            holder.getTextView(R.id.tvName).text = it.title

            // likeCount is widened to Long and formatted by getNumber.
            holder.getTextView(R.id.likeText).text = getNumber(it.likeCount.toLong())

            // Only the last row hides its divider. invisible keeps the space the divider takes up.
            if (data?.size == position + 1) {
                holder.getView(R.id.line).invisible()
            } else {
                holder.getView(R.id.line).visible()
            }
            // The same Config key the toggle writes decides the filled or outlined heart and the
            // matching text color.
            if (Config.getInt("news_${it.id}", 0) == 1) {
                holder.getTextView(R.id.likeText).setTextColor(ColorUtils.getColor(R.color.colorHome))
                holder.getImageView(R.id.imgLove).setImageResource(R.mipmap.aixin_icon)
            } else {
                holder.getImageView(R.id.imgLove).setImageResource(R.mipmap.aixin1_icon)
                holder.getTextView(R.id.likeText).setTextColor(ColorUtils.getColor(R.color.darkColor))
            }
        }
    }
}
