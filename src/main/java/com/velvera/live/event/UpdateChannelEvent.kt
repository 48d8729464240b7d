package com.velvera.live.event

/** The channel tabs must reload. */
class UpdateChannelEvent
