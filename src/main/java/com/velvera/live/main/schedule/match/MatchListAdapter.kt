package com.velvera.live.main.schedule.match

/** The followed-matches list: the schedule's match list with its star buttons. */
class MatchListAdapter : com.velvera.live.main.schedule.MatchListAdapter()
