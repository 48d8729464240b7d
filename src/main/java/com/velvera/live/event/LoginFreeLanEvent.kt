package com.velvera.live.event

/** A login finished (posted sticky). */
class LoginFreeLanEvent
