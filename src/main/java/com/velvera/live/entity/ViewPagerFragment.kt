package com.velvera.live.entity

/** A main tab whose fragment holds pages of its own. */
interface ViewPagerFragment {
    fun selectPage(page: Int)
}
