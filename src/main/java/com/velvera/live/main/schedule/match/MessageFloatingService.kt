/*
 * Displays one overlay window at a time with a match's score. Alerts come in through
 * onStartCommand and a local broadcast receiver, and both feed show. show parses the JSON,
 * replaces any alert already shown and schedules its removal on the main-thread handler. The
 * companion flag records whether an instance exists.
 */
package com.velvera.live.main.schedule.match

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.Match

/**
 * Shows goal alerts over other apps: the "data" extra (and each later "action_show_floating"
 * broadcast) is a match as JSON; its alert shows for a few seconds, and a tap opens its room.
 */
class MessageFloatingService : Service() {

    companion object {
        private const val SHOW_MS = 5000L
        /**
         * Static, so it is true from onCreate to onDestroy of any instance, and isStart can be
         * read without a reference to the service.
         */
        private var started = false

        fun isStart(): Boolean = started
    }

    private val windowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    private val handler = Handler(Looper.getMainLooper())
    private var floatingView: View? = null
    /**
     * Kept as a single Runnable instance so removeCallbacks can cancel the pending hide.
     */
    private val hide = Runnable { removeView() }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            show(intent.getStringExtra("data"))
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        started = true
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter("action_show_floating"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        show(intent?.getStringExtra("data"))
        // The system does not restart the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        started = false
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        // Cancels the pending hide before removing the window itself.
        handler.removeCallbacks(hide)
        removeView()
    }

    private fun show(data: String?) {
        // Null data does nothing. Text that is not valid JSON for a Match makes Gson throw.
        val match = data?.let { Gson().fromJson(it, Match::class.java) } ?: return
        // Keeps at most one alert on screen.
        removeView()
        val view = LayoutInflater.from(this).inflate(R.layout.layout_match_floating, null)
        view.findViewById<TextView>(R.id.tvTitle).text = match.shortNameZh
        view.findViewById<TextView>(R.id.tvContent).text =
            "${match.homeName} ${match.homeScore} - ${match.awayScore} ${match.awayName}"
        view.setOnClickListener {
            removeView()
            // A missing match id is passed as an empty string.
            GlobalViewModel.jumpToRoom(this, match.id ?: "", match.type)
        }
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        // FLAG_NOT_FOCUSABLE leaves key and back presses to the app underneath.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP }
        windowManager.addView(view, params)
        floatingView = view
        // Restarts the timer, so each new alert stays up for the full 5000 ms.
        handler.removeCallbacks(hide)
        handler.postDelayed(hide, SHOW_MS)
    }

    private fun removeView() {
        floatingView?.let { windowManager.removeView(it) }
        floatingView = null
    }
}
