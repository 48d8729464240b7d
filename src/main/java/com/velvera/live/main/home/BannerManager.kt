package com.velvera.live.main.home

import androidx.viewpager.widget.ViewPager

/**
 * Holds the pager that shows the home banners until the home page is destroyed.
 */
object BannerManager {

    private var pager: ViewPager? = null

    fun bind(pager: ViewPager) {
        this.pager = pager
    }

    /** Drops the banner pages and the pager. */
    fun unbind() {
        pager?.adapter = null
        pager = null
    }
}
