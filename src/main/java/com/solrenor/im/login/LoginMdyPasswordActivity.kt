/*
 * Sets, changes or recovers the login password on the shared password layout; the mode comes from
 * the type extra. Each mode hides the fields it does not use: the old password shows only for
 * CHANGE, and the SMS code row only for FORGET. The code button asks FIMManager for a code using
 * the zone and phone extras, and starts a 60-second countdown on success. Submitting checks that
 * both new entries match, then sends one of three requests, each carrying the hashed new password.
 * submit toasts the result and closes the screen on success.
 */
package com.solrenor.im.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.utils.CountDownTimerUtils
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.gone
import com.velvera.base.vm.DefaultViewModel
import rx.Observable

/**
 * The login password: type 0 sets the first one, 1 changes it (old password needed), 2 sets a new
 * one with an SMS code to zone/phone (forgotten).
 */
class LoginMdyPasswordActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        const val SET = 0
        const val CHANGE = 1
        const val FORGET = 2
        /**
         * Code purpose passed with the SMS request; it has the same value as FORGET but is used
         * only for the server call.
         */
        private const val CODE_FORGET_LOGIN = 2

        fun start(context: Context, type: Int, zone: String, phone: String) {
            context.startActivity(
                Intent(context, LoginMdyPasswordActivity::class.java)
                    .putExtra("type", type).putExtra("zone", zone).putExtra("phone", phone)
            )
        }
    }

    /**
     * A missing type extra falls back to SET.
     */
    private val type by lazy { intent.getIntExtra("type", SET) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_password)
        if (type != CHANGE) findViewById<View>(R.id.oldPwdEdit).gone()
        if (type != FORGET) findViewById<View>(R.id.codeLayout).gone()
        val zone = intent.getStringExtra("zone") ?: ""
        val phone = intent.getStringExtra("phone") ?: ""
        val getCode = findViewById<TextView>(R.id.getCode)
        getCode.setOnClickListener {
            // A null Observable from getValidCode means no request is made and nothing is shown.
            FIMManager.getInstance().getValidCode(zone, phone, CODE_FORGET_LOGIN)?.subscribe({
                // Counts down 60000 ms in 1000 ms steps on the button, which is 60 ticks.
                if (it.ret == 0) CountDownTimerUtils(getCode, 60_000, 1000).start()
                ToastUtil.toastShortMessage(if (it.ret == 0) R.string.verifyCodeSendTips else R.string.sendFailedTryAgain)
            }) { ToastUtil.toastShortMessage(R.string.netError) }
        }
        findViewById<View>(R.id.tvLogin).setOnClickListener {
            val pwd = text(R.id.newPwdEdit)
            when {
                pwd.isEmpty() -> ToastUtil.toastShortMessage(R.string.please_pwd_phone)
                pwd != text(R.id.confirmPwdEdit) -> ToastUtil.toastShortMessage(R.string.mine_password_differ)
                type == CHANGE -> submit(Model.modifyLoginPassWD(mutableMapOf("oldpasswd" to Global.md5(text(R.id.oldPwdEdit)), "loginpasswd" to Global.md5(pwd))))
                // The SMS code is sent as typed; only the new password is hashed.
                type == FORGET -> submit(Model.forgetLoginPassWD(mutableMapOf("zone" to zone, "uno" to phone, "verifycode" to text(R.id.validEdit), "loginpasswd" to Global.md5(pwd))))
                else -> submit(Model.setLoginPassWD(mutableMapOf("loginpasswd" to Global.md5(pwd))))
            }
        }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun submit(request: Observable<HttpData<Int?>>) {
        request.subscribe({
            if (it.ret == 0) {
                ToastUtil.toastShortMessage(R.string.mine_password_set)
                finish()
            } else {
                ToastUtil.toastShortMessage(R.string.mine_password_failed)
            }
        }) { ToastUtil.toastShortMessage(R.string.netError) }
    }
}
