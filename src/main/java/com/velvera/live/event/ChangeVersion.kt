package com.velvera.live.event

/** The line version changed: Home restarts itself. */
object ChangeVersion
