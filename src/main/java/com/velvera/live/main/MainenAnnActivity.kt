/*
 * Shows the notice text passed in the Intent and keeps it on screen until the server reports
 * otherwise. A Timer polls MainViewModel.getNoticeConfig every 30 seconds on the UI thread. When
 * isPreMaintain delivers a config whose notice_open is not 3, the timer is cancelled and the
 * activity finishes. Back presses are ignored, so the poll result is what closes the screen.
 */
package com.velvera.live.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.velvera.base.activity.BaseActivity
import com.velvera.live.R
import java.util.Timer
import java.util.TimerTask
import com.solrenor.lib.BackgroundTasks

class MainenAnnActivity : BaseActivity<MainViewModel>() {

    private val noticeconfig: String? by lazy { intent.getStringExtra("noticeconfig") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ann)
        findViewById<TextView>(R.id.tvContent).text = noticeconfig
        viewModel.isPreMaintain.observe(this@MainenAnnActivity) {
            // notice_open 3 keeps the notice up; a null config or any other value closes it.
            if (it?.notice_open == 3) {
            } else {
                timer.cancel()
                finish()
            }
        }

        check()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    private val timer = Timer()

    /**
     * 30,000 ms is both the first delay and the period.
     */
    private val delayTime = 30*1000L

    private fun check() {
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the view model call is posted to
                // the UI thread.
                BackgroundTasks.getInstance().runOnUiThread {
                    viewModel.getNoticeConfig()
                }
            }
        }, delayTime, delayTime)
    }

    // Back navigation is blocked while the announcement is shown
    override fun onBackPressed() {
    }

    companion object {
        fun start(context: Context, noticeConfig: String) {
            val intent = Intent(context, MainenAnnActivity::class.java)
            intent.putExtra("noticeconfig", noticeConfig)
            // NEW_TASK lets a Context that is not an Activity start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
