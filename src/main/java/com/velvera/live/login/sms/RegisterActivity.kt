/*
 * Registration screen driven by SMS. The user requests a code for a phone number, then submits
 * phone and code through LoginViewModel.login, the same call the SMS login screen makes. A
 * getSmsCodeSuccess event starts a 60-step StopWatch countdown on the code button. A true
 * loginSuccess saves the phone under "phone", shows the login-success toast and finishes. Unlike
 * the two login screens, the phone field is not prefilled from Config.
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
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.Config
import com.velvera.base.util.StopWatch
import com.velvera.live.R
import com.velvera.live.login.LoginViewModel

class RegisterActivity : BaseStatefulActivity<LoginViewModel>(), StopWatch.View {
    companion object {
        const val YRLCPPFE_LYENIMXT_TGCCWF_BHEHWHHR = 1536700866

        fun start(context: Context?) {
            context?.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    private var seconds = 0

    private var timer: StopWatch? = null

    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(window, resources.getColor(R.color.white))
        titleBar.hide()
        setContentView(R.layout.activity_register)

        findViewById<LinearLayout>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.ivLogin).setOnClickListener {
            login()
        }
        // The click goes straight to getCode. The button is disabled during the countdown and a
        // disabled view fires no click listener, which is what blocks repeat requests.
        findViewById<TextView>(R.id.buttonCode).setOnClickListener {
            getCode()
        }

        // Any emitted value starts the countdown, not only true.
        viewModel.getSmsCodeSuccess.observe(this) {
            startTimer()
        }

        viewModel.loginSuccess.observe(this) {
            if (it == true) {
                // phone is only assigned inside login(), so the stored value is the number that
                // was submitted.
                Config.putString("phone", phone)
                ToastUtils.showShort(R.string.login_success)
                finish()
            }
        }
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    private fun startTimer() {
        findViewById<TextView>(R.id.buttonCode).isEnabled = false
        // onTick shows the count before lowering it, so the first label is 60s.
        seconds = 60
        timer?.cancel()
        timer = StopWatch(this)
        timer?.start()
    }

    private fun getCode() {
        // Eleven or more characters count as a full number. Shorter non-empty input gets the
        // right-phone toast, and empty input gets the input-phone toast.
        if (findViewById<EditText>(R.id.phoneEdit).length() >= 11) {
            viewModel.getSmsCode(findViewById<EditText>(R.id.phoneEdit).text.toString())
            findViewById<EditText>(R.id.phoneEdit).requestFocus()
        } else if (findViewById<EditText>(R.id.phoneEdit).length() > 0) {
            ToastUtils.showShort(R.string.please_input_right_phone)
        } else {
            ToastUtils.showShort(R.string.please_input_phone)
        }
    }

    private fun login() {
        // The phone is checked before the code and only the first empty field is reported.
        if (findViewById<EditText>(R.id.phoneEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_input_phone)
            return
        } else if (findViewById<EditText>(R.id.smsCodeEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_valid_phone)
            return
        }
        phone = findViewById<EditText>(R.id.phoneEdit).text.toString()
        val sms = findViewById<EditText>(R.id.smsCodeEdit).text.toString()
        viewModel.login(phone, sms, null)
    }

    // Counts down on the code button and re-enables it once zero is reached
    override fun onTick() {
        // At seconds 0 the label briefly takes 0s, is then reset to the get-code text and the
        // button is re-enabled. The decrement below still runs, leaving seconds at -1 until
        // startTimer sets it again.
        findViewById<TextView>(R.id.buttonCode).text = "${seconds}s"
        if (seconds < 1) {
            findViewById<TextView>(R.id.buttonCode).setText(R.string.get_sms_code)
            timer?.cancel()
            findViewById<TextView>(R.id.buttonCode).isEnabled = true
        }
        seconds--
    }

}
