package com.solrenor.lib.event

/** The logged-in IM user's profile changed. */
class UserChangeEvent
