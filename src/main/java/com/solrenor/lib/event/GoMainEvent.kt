package com.solrenor.lib.event

/** Go to the main screen's tab and its inner page. */
class GoMainEvent(val mainTab: Int, val childTab: Int)
