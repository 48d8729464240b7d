/*
 * Shows a news feed made of a header with an image banner carousel, followed by rows of news items
 * that each have a like toggle. The outer class owns the header and the banner, and the nested
 * Adapter owns the rows. bannerData feeds the banner's own adapter and Adapter.data feeds the
 * rows, and each setter triggers a refresh. Like state is kept in Config under a key for each news
 * item. It is read on every bind, flipped on each tap of the heart icon, and the change is also
 * sent through GlobalViewModel.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import com.blankj.utilcode.util.ColorUtils
import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.Config
import com.velvera.base.util.getDimen
import com.velvera.base.util.getString
import com.velvera.base.util.gone
import com.velvera.base.util.load
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.News2
import com.velvera.live.main.home.news.NewsBannerAdapter
import com.velvera.live.main.home.news.NewsDetailActivity
import com.velvera.live.utils.getNumber
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator

class NewsListAdapter2 : BaseHeaderAdapter<NewsListAdapter2.Adapter>(Adapter()) {
    /**
     * Reassigned from the holder's view on every header bind, and null until the header has been
     * bound once.
     */
    private var newsBanner: Banner<News2.ListBean, NewsBannerAdapter>? = null

    /**
     * Created once and kept across header binds, so data pushed through bannerData before the
     * header is bound is held here and shown once the banner attaches this adapter.
     */
    private val bannerAdapter by lazy {
        NewsBannerAdapter(mutableListOf())
    }

    override fun getHeaderLayout() = R.layout.item_news_fragment_header

    override fun bindHeader(holder: BaseViewHolder?) {
        holder?.run {
            newsBanner = getView(R.id.newsBanner) as Banner<News2.ListBean, NewsBannerAdapter>
            // Attaches the adapter only if the banner has none, so rebinding the header keeps the
            // same adapter; the indicator and style setters below still run on every bind.
            if (newsBanner?.adapter == null) newsBanner?.setAdapter(bannerAdapter)
            newsBanner?.setIndicator(RectangleIndicator(this.context))
            newsBanner?.setIndicatorNormalColor(ColorUtils.getColor(R.color.darkColor))
            newsBanner?.setIndicatorSelectedColor(ColorUtils.getColor(R.color.colorHome))
            newsBanner?.setIndicatorNormalWidth(getDimen(R.dimen.dp4))
            newsBanner?.setIndicatorSelectedWidth(getDimen(R.dimen.dp10))
            newsBanner?.setIndicatorGravity(IndicatorConfig.Direction.CENTER)
            newsBanner?.setIndicatorRadius(getDimen(R.dimen.dp1))
            newsBanner?.setBannerRound(getDimen(R.dimen.dp12).toFloat())
            newsBanner?.setBannerGalleryEffect(20, 10, 0.8f)
        }
    }


    class Adapter : BaseAdapter<BaseViewHolder>() {

        /**
         * Setting a new list refreshes all rows through onDataChanged, and null shows zero rows.
         */
        var data: List<News2.ListBean>? = null
            set(value) {
                field = value
                onDataChanged()
            }

        init {
            // getOrNull returns null for a position with no item or when data is null, so such
            // taps do nothing.
            setOnItemClickListener { view, position ->
                data?.getOrNull(position)?.let {
                    NewsDetailActivity.start(view.context, it.id, it.title, it.content)
                }
            }
            setOnItemChildClickListener { view, position ->
                data?.getOrNull(position)?.let { news2: News2.ListBean ->
                    when (view.id) {
                        R.id.imgLove -> {
                            var code: Int
                            // Config holds 1 under news_<id> when the item is liked, so a tap
                            // toggles it: with 1 stored and likeCount 5, the count becomes 4 and 0
                            // is stored; otherwise the count rises by one and 1 is stored.
                            if (Config.getInt("news_${news2.id}", 0) == 1) {
                                news2.likeCount -= 1
                                // Clamps at zero: a liked item with count 0 would drop to -1 and
                                // is set back to 0.
                                if (news2.likeCount < 0) news2.likeCount = 0
                                code = 0
                            } else {
                                news2.likeCount += 1
                                code = 1
                            }
                            Config.putInt("news_${news2.id}", code)
                            // Refreshes before the server call so the heart icon and text colour
                            // redraw at once from the new Config value and count; likeNews then
                            // gets the same code, 1 for like and 0 for unlike.
                            onDataChanged()

                            GlobalViewModel.likeNews(news2.id, code)
                        }
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Every row uses one layout, and its resource id doubles as the viewType that is
            // passed to newBaseViewHolder.
            return R.layout.item_home_news_left
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            return parent.newBaseViewHolder(viewType, this)
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            data?.getOrNull(position)?.let { news2: News2.ListBean ->
                holder.run {
                    setOnClickListener()
                    addOnChildClickListener(R.id.imgLove)
                    load(getImageView(R.id.ivCover), news2.coverPicture)
                    getTextView(R.id.tvName).text = news2.title
                    // publishedAt is treated as seconds and multiplied by 1000 into milliseconds
                    // before formatting, so 60 becomes 60000; the publishment string is appended
                    // after the formatted time.
                    getTextView(R.id.tvTime).text =
                        TimeUtil.format(news2.publishedAt.toLong() * 1000) + getString(R.string.publishment)

                    getTextView(R.id.loveText).text =
                        getNumber(news2.likeCount.toLong())

                    // isTop is compared as a string, so only exactly "1" shows the badge; both
                    // branches set visibility because a recycled holder keeps the previous row's
                    // state.
                    if (news2.isTop == "1") {
                        getImageView(R.id.imgHot).visible()
                        getTextView(R.id.topText).visible()
                    } else {
                        getTextView(R.id.topText).gone()
                        getImageView(R.id.imgHot).gone()
                    }
                    // Reads the same news_<id> key that the heart tap writes, so liked rows get
                    // the filled heart and the highlight colour while the others get the outline
                    // and the dark colour.
                    if (Config.getInt("news_${news2.id}", 0) == 1) {
                        getTextView(R.id.loveText).setTextColor(ColorUtils.getColor(R.color.colorHome))
                        getImageView(R.id.imgLove).setImageResource(R.mipmap.aixin_icon)
                    } else {
                        getImageView(R.id.imgLove).setImageResource(R.mipmap.aixin1_icon)
                        getTextView(R.id.loveText).setTextColor(ColorUtils.getColor(R.color.darkColor))
                    }
                }
            }
        }

    }

    var bannerData: List<News2.ListBean>? = null
        set(value) {
            field = value
            // Passes a new mutable copy of the list to the banner adapter, and null clears the
            // banner with an empty list.
            bannerAdapter.updateData(value?.toMutableList() ?: mutableListOf())
        }
}
