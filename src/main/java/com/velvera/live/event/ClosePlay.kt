package com.velvera.live.event

/** Playback closes. */
object ClosePlay
