package com.velvera.live.room

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The floating mini player's service; the room stops it when it opens.
 */
class VideoFloatService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = this
    }

    override fun onDestroy() {
        running = null
        super.onDestroy()
    }

    companion object {
        private var running: VideoFloatService? = null

        /** Stops the mini player if it runs. */
        fun stopSelf() {
            running?.stopSelf()
        }
    }
}
