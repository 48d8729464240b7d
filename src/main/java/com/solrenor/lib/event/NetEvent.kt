package com.solrenor.lib.event

/** The IM connection changed: 2, 4, 6, 7 lost or connecting, 5 connected again. */
class NetEvent(val status: Int)
