package com.velvera.live.event

/** The main tab and the home tab now shown. */
class PageEvent(val tab: Int?, val page: Int?)
