/*
 * Shows a screen that confirms a login on another device, within a time limit. start() puts the
 * flow number, key and expiry into the intent, and the lazy fields read them back. onCreate
 * registers with EventBus and starts a timer; when it finishes, it sets expireted and changes the
 * button to a re-login label. Before that, confirming sends authPcLogin and the screen waits for a
 * PCAuthEvent, which shows a toast and then finishes. onDestroy unregisters and cancels the timer
 * so neither reaches a destroyed activity.
 */
package com.solrenor.im.friends

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.ImageView
import android.widget.TextView

import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.event.PCAuthEvent
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AuthScanLoginActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object{

        fun start(context: Context, pcflow: Int, expireTm: Int, pckey: String) {
            val intent = Intent(context, AuthScanLoginActivity::class.java)
            intent.putExtra("expireTm", expireTm)
            intent.putExtra("pcflow", pcflow)
            intent.putExtra("pckey", pckey)
            context.startActivity(intent)
        }
    }

    /**
     * The CountDownTimer reads this as milliseconds; a missing extra gives 0, so the timer
     * finishes at once and the screen starts out expired.
     */
    private val expireTm by lazy {
        intent.getIntExtra("expireTm", 0)
    }
    private val pckey by lazy {
        intent.getStringExtra("pckey")
    }
    private val pcflow by lazy {
        intent.getIntExtra("pcflow", 0)
    }
    /**
     * Only the timer's onFinish sets this; once it is true, onConfirm closes the screen instead of
     * sending a request.
     */
    private var expireted = false
    private var timer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleBar?.hide()
        setContentView(R.layout.activity_fr_group_scan_auth_login)
        EventBus.getDefault().register(this)

        findViewById<TextView>(R.id.cancelLogin).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvLogin).setOnClickListener { onConfirm() }

        findViewById<ImageView>(R.id.imBack).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.expiredTips).gone()
        findViewById<TextView>(R.id.tvLogin).text = getString(R.string.confirmLogin)

        // Ticks every 1000 ms, but onTick is empty; only the end of expireTm matters, so 60000
        // expires after one minute.
        timer = object : CountDownTimer(expireTm.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                expireted = true
                findViewById<TextView>(R.id.expiredTips).visible()
                findViewById<TextView>(R.id.tvLogin).text = getString(R.string.reLogin)
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        timer?.cancel()
    }

    private fun onConfirm() {
        if (expireted) {
            this.finish()
            return
        }
        // No result comes back here; the outcome arrives later through onEventPCAuth.
        FIMManager.getInstance().authPcLogin(pcflow, pckey)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPCAuth(event: PCAuthEvent) {
        // Any result other than 1 is shown as a failure; the screen closes in both cases.
        if (event.result == 1) {
            ToastUtil.toastShortMessage(R.string.allowPermission)
        } else {
            ToastUtil.toastShortMessage(R.string.allowPermissionFail)
        }
        finish()
    }

}
