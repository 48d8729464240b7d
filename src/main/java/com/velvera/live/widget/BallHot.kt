package com.velvera.live.widget

/** A hot ball circle post: its id and title. */
data class BallHot(var bid: Int = 0, var title: String? = null)
