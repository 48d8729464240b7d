package com.velvera.live.remoteplay

import android.os.Handler
import android.os.Looper

// Creates a new Handler bound to the main looper on each call.
internal object RemotePlayServiceHandler: () -> Handler {
    const val HANDLER_KEY = 1508154782

    /**
     * Callbacks posted through it run on the main thread, whatever thread calls.
     */
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
