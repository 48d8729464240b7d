/*
 * Supplies news items to a banner. Each page inflates a cover image view, loads the item's cover
 * picture with Glide, and opens NewsDetailActivity with the item's id, title and content when
 * tapped.
 */
package com.velvera.live.main.home.news

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velvera.live.R
import com.velvera.live.entity.News2
import com.youth.banner.adapter.BannerAdapter

class NewsBannerAdapter(data: MutableList<News2.ListBean>) : BannerAdapter<News2.ListBean,NewsBannerAdapter.BannerViewHolder>(data) {


    /**
     * Clears the base class's mDatas list and refills it in place; this method sends no change
     * notification.
     */
    fun updateData(newData: MutableList<News2.ListBean>) {
        mDatas.clear()
        mDatas.addAll(newData)
    }


    inner class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.ivCover)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_home_news_banner, parent, false)
        return BannerViewHolder(view)
    }

    /**
     * holder and data are nullable. A null holder skips binding; a null item loads a null cover
     * and passes null extras to the detail screen.
     */
    override fun onBindView(holder: BannerViewHolder?, data: News2.ListBean?, position: Int, size: Int) {
        holder?.apply {

            Glide.with(itemView).load(data?.coverPicture).into(imageView)
            imageView.setOnClickListener {
                NewsDetailActivity.start(itemView.context,data?.id,data?.title,data?.content)
            }
        }
    }


}
