/*
 * Builds a ball circle feed with a header. bindHeader takes the banner pager, dots, banner and hot
 * sections from the header holder and wires their clicks and page syncing. setBannerData and
 * setHotData later fill or hide those sections. The inner Adapter binds each BallCircle post below
 * the header.
 */
package com.velvera.live.main.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.velvera.base.adapter.BaseAdapter
import com.velvera.base.adapter.BaseAdapter.BaseViewHolder
import com.velvera.base.adapter.BaseHeaderAdapter
import com.velvera.base.util.getColor
import com.velvera.base.util.getDimen
import com.velvera.base.util.gone
import com.velvera.base.util.invisible
import com.velvera.base.util.load
import com.velvera.base.util.loadRound
import com.velvera.base.util.newBaseViewHolder
import com.velvera.base.util.visible
import com.velvera.base.widget.DotsView
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.BallBanner
import com.velvera.live.entity.BallCircle
import com.velvera.live.main.home.ballcircle.BallCircleDetail
import com.velvera.live.widget.BallHot
import com.velvera.live.widget.BallHotLayout

class BallCircleAdapter : BaseHeaderAdapter<BallCircleAdapter.Adapter>(Adapter()) {

  private var ballBanner: ViewPager2? = null
  private var ballDotsLayout: DotsView? = null
  private var bannerLayout: View? = null
  private var hotLayout: View? = null

  private val ballBannerAdapter by lazy { BallCircleBannerAdapter() }
  private var ballHotLayout: BallHotLayout? = null
  private val hotList = mutableListOf<BallHot>()

  /**
   * The banner is hidden only when null arrives and the banner adapter holds null or an empty
   * list. An empty list returns without changes. Null after earlier data also keeps the old
   * banner: with 3 items held, both checks fail, isNullOrEmpty is true, and it returns.
   */
  fun setBannerData(data: List<BallBanner>?) {
    if (data == null && ballBannerAdapter.data == null) {
      bannerLayout.gone()
      return
    } else if (data == null && ballBannerAdapter.data?.isEmpty() == true) {
      bannerLayout.gone()
      return
    }
    if (data.isNullOrEmpty()) {
      return
    }
    bannerLayout.visible()
    ballBannerAdapter.setData(data)
    // Rebuilds the dots for the new count and marks the first one.
    ballDotsLayout?.run {
      setDots(data.size)
      select(0)
    }
  }

  /**
   * Each non-empty call appends to hotList, so once any data has arrived, a later null or empty
   * call no longer hides the section. ballHotLayout still receives only the latest batch.
   */
  fun setHotData(data: List<BallHot>?) {
    if (data.isNullOrEmpty() && hotList.isEmpty()) {
      hotLayout.gone()
      return
    }
    if (!data.isNullOrEmpty()) {
      hotLayout.visible()
      hotList.addAll(data)
      ballHotLayout?.run {
        setData(data, getColor(R.color._919191), 10)
      }
    }
  }

  override fun getHeaderLayout() = R.layout.fragment_home_ball_circle_header

  override fun bindHeader(holder: BaseViewHolder?) {
    holder?.run {
      ballBanner = getView(R.id.ballBanner) as ViewPager2
      ballDotsLayout = getView(R.id.ballDotsLayout) as DotsView
      bannerLayout = getView(R.id.bannerLayout)
      hotLayout = getView(R.id.hotLayout)
      ballHotLayout = getView(R.id.ballHotLayout) as BallHotLayout
      ballBanner?.run {
        adapter = ballBannerAdapter
        // A dot tap jumps the pager straight to that page without animation.
        ballDotsLayout!!.setDotListener { position ->
          ballBanner!!.setCurrentItem(
            position,
            false
          )
        }
        ballBanner!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
          override fun onPageSelected(position: Int) {
            // The pager position is reduced modulo the banner count before selecting a dot. For
            // example, with 3 banners, position 4 selects dot 1.
            ballBannerAdapter.data?.size?.let {
              val newPosition = position % it
              ballDotsLayout!!.select(newPosition)
            }
          }
        })
      }
      // Tapping a hot item opens its detail screen by bid.
      ballHotLayout!!.setOnItemListener { view, hot ->
        BallCircleDetail.start(view.context, hot.bid)
      }
    }
  }

  class Adapter : BaseAdapter<BaseViewHolder>() {

    /**
     * Used as both width and height of every thumbnail. It stays 0 unless set from outside.
     */
    var imgWidth: Int = 0

    /**
     * Each assignment refreshes the whole list.
     */
    var data: List<BallCircle>? = null
      set(value) {
        field = value
        notifyDataSetChanged()
      }

    /**
     * Edits the item in place and then refreshes that row. position must be within data or get
     * throws.
     */
    fun updateBall(position: Int, likes: Int, isZan: Int) {
      data?.run {
        get(position).likes = likes
        get(position).is_zan = isZan
        onItemDataChanged(position)
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
      return parent.newBaseViewHolder(R.layout.item_ball_circle, this)
    }

    override fun getItemCount(): Int {
      return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
      data?.getOrNull(position)?.let {
        holder.setOnClickListener()
        // 封面
        holder.getImageView(R.id.imgGood).loadRound(it.cover, 0, getDimen(R.dimen.dp15))
        // 用户昵称
        holder.getTextView(R.id.tvName).text = it.name
        // 标题
        holder.getTextView(R.id.ivTitle).text = it.title
        // 点赞数
        holder.getTextView(R.id.tvLikes).text = it.likes.toString()
        // 发布时间
        holder.getTextView(R.id.tvTime).text = it.time
        // 评论数
        holder.getTextView(R.id.tvShare).text = it.comment_num.toString()
        // 标签
        holder.getTextView(R.id.tvTimePub).text = it.tag.toString()
        // 图片items
        val images = mutableListOf<ImageView>()
        images.add(holder.getImageView(R.id.img1))
        images.add(holder.getImageView(R.id.img2))
        images.add(holder.getImageView(R.id.img3))
        // All three slots are hidden first so a recycled row doesn't keep images from a previous
        // post.
        images.forEach { img -> img.invisible() }
        var index = 0
        // At most three URLs are shown. With 5 URLs, index stops at 3 and the rest are ignored.
        it.imgs.forEach { url ->
          if (index < images.size) {
            images[index].visible()
            images[index].load(url)
            val params = images[index].layoutParams
            params.width = imgWidth
            params.height = imgWidth
            images[index].layoutParams = params
            index++
          }
        }
        // Re-lays out the grid after the thumbnail sizes change.
        holder.getView(R.id.gridView).requestLayout()
        // Only is_zan == 1 shows the liked icon. Any other value shows the unliked one.
        if (it.is_zan == 1) {
          holder.getImageView(R.id.imgLike).setImageResource(R.mipmap.dianzan2)
        } else {
          holder.getImageView(R.id.imgLike).setImageResource(R.mipmap.dianzan1)
        }
        // If the config hasn't loaded yet, the comment layout keeps whatever visibility the
        // recycled row had.
        GlobalViewModel.getServerConfig().value?.apply {
          // 1打开，其他关闭
          if (this.ball_news_comment == 1) {
            holder.getView(R.id.commentLayout).visible()
          } else {
            holder.getView(R.id.commentLayout).gone()
          }
        }
        // Click events for the like icon and the comment count go through the child click
        // listener.
        holder.addOnChildClickListener(R.id.imgLike)
        holder.addOnChildClickListener(R.id.tvShare)
      }
    }

  }
}
