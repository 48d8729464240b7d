/*
 * Password login screen. It prefills the phone field with the number last stored under the "phone"
 * key in Config, checks that phone and password are not empty, and sends them to the shared
 * LoginViewModel with no SMS code. The view model answers through loginSuccess. Only a true value
 * saves the submitted phone, shows a toast and closes the screen. Links switch to SMS login, which
 * closes this screen, or open the code screen for a forgotten password on top of it.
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
import com.velvera.live.R
import com.velvera.live.login.LoginViewModel
import com.velvera.live.main.mine.setting.password.SmsCodeActivity

class AccountLoginActivity : BaseStatefulActivity<LoginViewModel>() {
    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AccountLoginActivity::class.java))
        }
    }

    /**
     * Number from the last submitted login. It is set in login() before the request, so the
     * loginSuccess observer stores the number that was sent rather than what the field holds
     * later.
     */
    private var phone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(window, resources.getColor(R.color.white))
        titleBar?.hide()
        setContentView(R.layout.activity_login_account)

        findViewById<LinearLayout>(R.id.ivBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.phoneLogin).setOnClickListener {
            MobleLoginActivity.start(it.context)
            finish()
        }
        findViewById<TextView>(R.id.forgetPwd).setOnClickListener {
            // Passes false and does not finish, so this screen stays underneath the code screen.
            SmsCodeActivity.start(it.context, false)
        }
        findViewById<Button>(R.id.tvLogin).setOnClickListener {
            login()
        }

        findViewById<EditText>(R.id.phoneEdit).setText(Config.getString("phone", ""))
        viewModel.loginSuccess.observe(this) {
            if (it == true) {
                Config.putString("phone", phone)
                ToastUtils.showShort(R.string.login_success)
                finish()
            }
        }
    }

    private fun login() {
        // Checks run in order and stop at the first empty field, so an empty phone is reported
        // even when the password is also empty.
        if (findViewById<EditText>(R.id.phoneEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_input_phone)
            return
        } else if (findViewById<EditText>(R.id.pwdEdit).length() == 0) {
            ToastUtils.showShort(R.string.please_pwd_phone)
            return
        }
        phone = findViewById<EditText>(R.id.phoneEdit).text.toString()
        val pwd = findViewById<EditText>(R.id.pwdEdit).text.toString()
        // A null code with a password is the password form of the call; the SMS screens pass a
        // code and a null password instead.
        viewModel.login(phone, null, pwd)
    }
}
