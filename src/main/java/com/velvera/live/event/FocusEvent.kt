package com.velvera.live.event

/** Show the matches to follow. */
class FocusEvent
