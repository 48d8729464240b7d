package com.velvera.live.event

/** The recommend feed scrolled to y. */
class HomeScrollY(val y: Int)
