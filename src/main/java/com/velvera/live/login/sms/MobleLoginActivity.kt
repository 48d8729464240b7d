/*
 * SMS login screen. The user asks for a code for the prefilled or typed phone, then submits phone,
 * area code and code. A getSmsCodeSuccess event starts a StopWatch that counts the code button
 * down from 60 and keeps it disabled until the count passes zero. The timer is replaced on every
 * new code and cancelled in onDestroy. A true loginSuccess stores the submitted phone under
 * "phone", shows a toast and closes the screen, and the other-login link swaps this screen for
 * password login.
 */
package com.velvera.live.login.sms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.Config
import com.velvera.base.util.StopWatch
import com.velvera.base.widget.RoundRectLayout
import com.velvera.live.R
import com.velvera.live.login.LoginViewModel

class MobleLoginActivity : BaseStatefulActivity<LoginViewModel>(), StopWatch.View {
    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MobleLoginActivity::class.java))
        }
    }

    /**
     * Value shown on the code button. startTimer sets it to 60 and each tick lowers it by one.
     */
    private var seconds = 0

    /**
     * Current countdown, which stays null until the first code is sent.
     */
    private var timer: StopWatch? = null

    private var phone = ""

    private var pwdVisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(window, ColorUtils.getColor(R.color.white))
        titleBar?.hide()
        setContentView(R.layout.activity_login_mobile)

        findViewById<LinearLayout>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<LinearLayout>(R.id.otherLogin).setOnClickListener {
            AccountLoginActivity.start(it.context)
            finish()
        }
        findViewById<Button>(R.id.tvLogin).setOnClickListener {
            login()
        }
        // The click target is the surrounding layout, so the enabled state of buttonCode is
        // checked here to block new requests while the countdown runs.
        findViewById<RoundRectLayout>(R.id.validCode).setOnClickListener {
            if (findViewById<TextView>(R.id.buttonCode).isEnabled) getCode()
        }

        findViewById<EditText>(R.id.phoneEdit).setText(Config.getString("phone", ""))
        // Any emitted value starts the countdown, not only true.
        viewModel.getSmsCodeSuccess.observe(this) {
            startTimer()
        }
        viewModel.loginSuccess.observe(this) {
            if (it == true) {
                Config.putString("phone", phone)
                ToastUtils.showShort(R.string.login_success)
                finish()
            }
        }
    }


    private fun getCode() {
        // Eleven or more characters count as a complete number. Shorter non-empty input, for
        // example 10 digits, gets the right-phone toast, and empty input gets the input-phone
        // toast.
        if (findViewById<EditText>(R.id.phoneEdit).length() >= 11) {
            viewModel.getSmsCode(findViewById<EditText>(R.id.phoneEdit).text.toString())
            findViewById<EditText>(R.id.phoneEdit).requestFocus()
        } else if (findViewById<EditText>(R.id.phoneEdit).length() > 0) {
            ToastUtils.showShort(R.string.please_input_right_phone)
        } else {
            ToastUtils.showShort(R.string.please_input_phone)
        }
    }

    override fun onDestroy() {
        // Cancelling before super stops further ticks from updating the views of a destroyed
        // activity.
        timer?.cancel()
        super.onDestroy()
    }

    private fun startTimer() {
        findViewById<TextView>(R.id.buttonCode).isEnabled = false
        seconds = 60
        // Any running countdown is cancelled first, so two timers never lower seconds at the same
        // time.
        timer?.cancel()
        timer = StopWatch(this)
        timer?.start()
    }

    // Counts down on the code button and re-enables it once zero is reached
    override fun onTick() {
        // With seconds starting at 60, the label reads 60s, 59s and so on down to 1s. On the next
        // tick it shows 0s and at once replaces that with the get-code text, cancels the timer and
        // re-enables the button, and seconds ends at -1.
        findViewById<TextView>(R.id.buttonCode).text = "${seconds}s"
        if (seconds < 1) {
            findViewById<TextView>(R.id.buttonCode).setText(R.string.get_sms_code)
            timer?.cancel()
            findViewById<TextView>(R.id.buttonCode).isEnabled = true
        }
        seconds--
    }

    private fun login() {
        if (findViewById<EditText>(R.id.phoneEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_input_phone)
            return
        } else if (findViewById<EditText>(R.id.areaCodeEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_area_phone)
            return
        } else if (findViewById<EditText>(R.id.codeEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_valid_phone)
            return
        }
        phone = findViewById<EditText>(R.id.phoneEdit).text.toString()
        val sms = findViewById<EditText>(R.id.codeEdit).text.toString()
        // A code with a null password is the SMS form of the shared login call.
        viewModel.login(phone, sms, null)
    }

}
