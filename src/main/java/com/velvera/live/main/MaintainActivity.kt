/*
 * Shows a maintenance screen. When it is launched with the extra withdrawal equal to 1, it also
 * calls GlobalViewModel.maintain every 30 seconds. When isNotMaintain reports withdrawal 0, the
 * timer stops, the cached server config is cleared and HomeActivity replaces this screen. Any
 * other extra value leaves a static screen with no polling.
 */
package com.velvera.live.main

import android.content.Intent
import android.os.Bundle
import com.velvera.base.activity.BaseActivity
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import java.util.Timer
import java.util.TimerTask

class MaintainActivity : BaseActivity<MainViewModel>() {
    private val timer = Timer()

    private val delayTime = 30*1000L

    private val withdrawal: Int by lazy { intent.getIntExtra("withdrawal", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintain)
        if (withdrawal != 1) return
        GlobalViewModel.isNotMaintain().observe(this@MaintainActivity) {
            if (it?.withdrawal == 0) {
                timer.cancel()
                GlobalViewModel.serverConfig.value = null
                startActivity(Intent(this@MaintainActivity, HomeActivity::class.java))
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (withdrawal != 1) return
        check()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    private fun check() {
        // The task calls maintain directly on the Timer thread, first after 30 seconds and then
        // every 30 seconds.
        timer.schedule(object : TimerTask() {
            override fun run() {
                checkMaintain()
            }
        }, delayTime, delayTime)
    }

    private fun checkMaintain() {
        GlobalViewModel.maintain()
    }
}
