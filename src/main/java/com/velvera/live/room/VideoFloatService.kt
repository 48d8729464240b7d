package com.velvera.live.room

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.WindowManager
import com.velvera.player.VideoFloat

/**
 * The floating mini player over other apps: started with the stream URL as "url", it plays in a
 * small window until stopped.
 */
class VideoFloatService : Service() {

    private var player: VideoFloat? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        running = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val player = player ?: VideoFloat(this).also {
            player = it
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
            val width = resources.displayMetrics.widthPixels / 2
            (getSystemService(WINDOW_SERVICE) as WindowManager).addView(it, WindowManager.LayoutParams(
                width, width * 9 / 16, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            ).apply { gravity = Gravity.END or Gravity.BOTTOM })
        }
        player.setUp(intent?.getStringExtra("url"), false, "")
        player.startPlayLogic()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        player?.let {
            it.release()
            (getSystemService(WINDOW_SERVICE) as WindowManager).removeView(it)
        }
        player = null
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
