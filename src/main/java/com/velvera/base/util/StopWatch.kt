package com.velvera.base.util

import android.os.Handler
import android.os.Looper

/**
 * Calls view.onTick() on the main thread at once and then every second, until cancel().
 */
class StopWatch(private val view: View) {

    interface View {
        fun onTick()
    }

    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            handler.postDelayed(this, 1000)
            view.onTick()
        }
    }

    /** Starts again from now if already running. */
    fun start() {
        cancel()
        handler.post(tick)
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
