/*
 * Collects the phone, SMS code and new password and hands them to the shared LoginViewModel, which
 * requests the code and resets the password. The change extra picks where the phone comes from:
 * the cached user's phone in a locked field, or the phone saved in Config under "phone". Sending a
 * code starts a countdown on the code button, and a true loginSuccess closes the screen.
 */
package com.velvera.live.main.mine.setting.password

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.solrenor.lib.utils.CountDownTimerUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.Config
import com.velvera.live.R
import com.velvera.live.entity.User
import com.velvera.live.login.LoginViewModel

/**
 * A new login password set with an SMS code: for the own number when changing it, for any
 * registered number when it was forgotten. The user is logged in with it.
 */
class SmsCodeActivity : BaseStatefulActivity<LoginViewModel>() {

    companion object {
        /**
         * Intent extra key. A missing extra reads as false, so the screen defaults to the mode for
         * a forgotten password.
         */
        private const val CHANGE = "change"

        fun start(context: Context, change: Boolean) {
            context.startActivity(Intent(context, SmsCodeActivity::class.java).putExtra(CHANGE, change))
        }
    }

    /**
     * Lazy, so the view is looked up only after setContentView has run in onCreate.
     */
    private val phoneEdit by lazy { findViewById<EditText>(R.id.phoneEdit) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_code)
        if (intent.getBooleanExtra(CHANGE, false)) {
            phoneEdit.setText(User.userInfo?.phone)
            // Disabled, so the code and the reset can only target the logged-in user's own number.
            phoneEdit.isEnabled = false
        } else {
            phoneEdit.setText(Config.getString("phone", ""))
        }
        val buttonCode = findViewById<TextView>(R.id.buttonCode)
        buttonCode.setOnClickListener {
            // Only emptiness is checked before getSmsCode is called.
            if (phoneEdit.length() == 0) ToastUtils.showShort(R.string.please_input_phone)
            else viewModel.getSmsCode(phoneEdit.text.toString())
        }
        // CountDownTimerUtils gets 60000 ms in total and a 1000 ms tick, which is 60 ticks on
        // buttonCode.
        viewModel.getSmsCodeSuccess.observe(this) { CountDownTimerUtils(buttonCode, 60_000, 1000).start() }
        findViewById<View>(R.id.btnSubmit).setOnClickListener { submit() }
        viewModel.loginSuccess.observe(this) {
            // Only true closes the screen; false or null leaves the form open for another try.
            if (it == true) {
                ToastUtils.showShort(R.string.mine_password_set)
                finish()
            }
        }
    }

    private fun submit() {
        val code = findViewById<EditText>(R.id.codeEdit).text.toString()
        val pwd = findViewById<EditText>(R.id.pwdEdit).text.toString()
        // The checks run in order and stop at the first empty field, so only one toast shows. For
        // example, with both phone and code empty, only the phone toast appears.
        when {
            phoneEdit.length() == 0 -> ToastUtils.showShort(R.string.please_input_phone)
            code.isEmpty() -> ToastUtils.showShort(R.string.please_valid_phone)
            pwd.isEmpty() -> ToastUtils.showShort(R.string.please_pwd_phone)
            else -> viewModel.resetPassword(phoneEdit.text.toString(), code, pwd)
        }
    }
}
