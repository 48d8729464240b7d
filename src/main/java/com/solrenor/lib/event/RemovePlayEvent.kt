package com.solrenor.lib.event

import android.content.Context

/** Cast this stream to a TV. */
class RemovePlayEvent(val context: Context?, val liveUrl: String?)
