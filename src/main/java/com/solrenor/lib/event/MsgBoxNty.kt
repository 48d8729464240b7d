package com.solrenor.lib.event

/** A goal alert; msgNotify is its JSON. */
class MsgBoxNty(val msgNotify: String)
