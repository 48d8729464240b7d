/*
 * Sets or changes the red-packet pay password on a layout shared with the login-password screen.
 * The SMS code row is always hidden here, and the old-password field starts hidden. The
 * pay-password state request sets isSet and shows the old-password field when a password already
 * exists. The submit button checks that the two new entries match. It then sends a modify request
 * with the old and new hashes or a set request with the new hash only.
 */
package com.solrenor.im.hongbao

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solrenor.R
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.utils.Global
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.vm.DefaultViewModel
import rx.Observable

/** The pay password of red packets: set the first one, or change it with the old one. */
class PayMdyPwdActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PayMdyPwdActivity::class.java))
        }
    }

    /**
     * Stays false until the state request answers, so a tap before that sends the set request.
     */
    private var isSet = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_password)
        findViewById<View>(R.id.codeLayout).gone()
        findViewById<View>(R.id.oldPwdEdit).gone()
        Model.getPayPasswdState().subscribe({
            isSet = it.isset == 1
            if (isSet) findViewById<View>(R.id.oldPwdEdit).visible()
        }) { ToastUtil.toastShortMessage(R.string.netError) }
        findViewById<View>(R.id.tvLogin).setOnClickListener {
            val pwd = text(R.id.newPwdEdit)
            when {
                pwd.isEmpty() -> ToastUtil.toastShortMessage(R.string.please_pwd_phone)
                pwd != text(R.id.confirmPwdEdit) -> ToastUtil.toastShortMessage(R.string.mine_password_differ)
                // The old and new passwords are both passed through Global.md5 before sending.
                isSet -> submit(Model.modifyPayPassWD(mutableMapOf("oldpasswd" to Global.md5(text(R.id.oldPwdEdit)), "paypasswd" to Global.md5(pwd))))
                else -> submit(Model.setPayPassWD(mutableMapOf("paypasswd" to Global.md5(pwd))))
            }
        }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString()

    private fun submit(request: Observable<HttpData<Int?>>) {
        request.subscribe({
            // ret 0 means success; any other ret keeps the screen open with a failure toast.
            if (it.ret == 0) {
                ToastUtil.toastShortMessage(R.string.mine_password_set)
                finish()
            } else {
                ToastUtil.toastShortMessage(R.string.mine_password_failed)
            }
        }) { ToastUtil.toastShortMessage(R.string.netError) }
    }
}
