package com.velvera.live.event

/** Select the home tab of this match type (99 the news tab). */
class TabMatchTypeEvent(val matchType: Int)
