package com.velvera.live.room

import android.os.Handler
import android.os.Looper
import androidx.viewpager2.widget.ViewPager2

/**
 * Turns the offline room's banner to the next page every few seconds, back to the first after
 * the last.
 */
object BannerManager {

    private const val INTERVAL_MS = 3000L

    private val handler = Handler(Looper.getMainLooper())
    private var pager: ViewPager2? = null

    private val turn = object : Runnable {
        override fun run() {
            pager?.let {
                val count = it.adapter?.itemCount ?: 0
                if (count > 1) it.currentItem = (it.currentItem + 1) % count
                handler.postDelayed(this, INTERVAL_MS)
            }
        }
    }

    fun bindBanner(vp: ViewPager2) {
        unbind()
        pager = vp
        handler.postDelayed(turn, INTERVAL_MS)
    }

    fun unbind() {
        handler.removeCallbacks(turn)
        pager = null
    }
}
