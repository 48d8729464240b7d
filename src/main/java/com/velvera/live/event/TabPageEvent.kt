package com.velvera.live.event

/** Select the home tab at pageNum. */
class TabPageEvent(val pageNum: Int)
