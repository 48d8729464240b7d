package com.solrenor.lib.event

/** Result of a PC login authorisation: 1 allowed. */
class PCAuthEvent(val result: Int)
