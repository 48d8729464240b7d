/*
 * Supplies the home banner ViewPager with one ImageView per banner, created in instantiateItem and
 * removed in destroyItem. Each page view is its own key, and isViewFromObject compares by
 * identity. Every instantiateItem also hands the pager to BannerManager so it can be detached
 * later.
 */
package com.velvera.live.main.home

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velvera.base.util.load
import com.velvera.live.entity.Banner

/**
 * The home banner pages: each shows the banner's cover; a tap follows the banner's jump.
 */
class BannerAdapter : PagerAdapter() {

    private var data: List<Banner>? = null

    /**
     * Does not notify the pager; it rebuilds pages only after a notifyDataSetChanged call.
     */
    fun setData(data: List<Banner>?) {
        this.data = data
    }

    override fun getCount(): Int = data?.size ?: 0

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Called for every page created; repeated binds store the same pager again.
        BannerManager.bind(container as ViewPager)
        // The pager asks only for positions below getCount, which is 0 while data is null.
        val banner = data!![position]
        val image = ImageView(container.context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            load(banner.cover)
            setOnClickListener { banner.jump(it.context) }
        }
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /** New data rebuilds every page. */
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
