/*
 * Supplies banner pages to a RecyclerView-backed pager. Each page is a full-size ImageView built
 * in code and loaded with the banner's cover. A tap opens BallCircleDetail with the banner's bid.
 */
package com.velvera.live.main.home

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velvera.base.util.load
import com.velvera.live.entity.BallBanner
import com.velvera.live.main.home.ballcircle.BallCircleDetail

/**
 * The ball circle banner pages: one image each; a tap opens the post it shows.
 */
class BallCircleBannerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list: List<BallBanner>? = null

    /**
     * Gives callers read access to the current list; setData is the only writer.
     */
    val data: List<BallBanner>? get() = list

    fun setData(data: List<BallBanner>?) {
        list = data
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = list?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val image = ImageView(parent.context).apply {
            // ViewPager2 pages must fill the pager.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The holder needs no view lookups beyond itemView, so an anonymous ViewHolder wrapping
        // the image is enough.
        return object : RecyclerView.ViewHolder(image) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val banner = list?.getOrNull(position) ?: return
        (holder.itemView as ImageView).load(banner.cover)
        // The listener is set again on each bind, so a recycled view opens the banner it now
        // shows.
        holder.itemView.setOnClickListener { BallCircleDetail.start(it.context, banner.bid) }
    }
}
