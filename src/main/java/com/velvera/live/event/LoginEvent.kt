package com.velvera.live.event

/** Login is needed: Home opens the login screen when nobody is logged in. */
object LoginEvent
