package com.solrenor.lib.event

/** A user was put on or taken off the blacklist. */
class JoinBlackListEvent(val isBlack: Boolean)
