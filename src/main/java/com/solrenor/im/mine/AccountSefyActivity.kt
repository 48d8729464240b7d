/*
 * Shows whether a login password is set, fetching that state from FIMManager on every resume, and
 * routes taps on the login-account row to LoginAccountActivity or to LoginMdyPasswordActivity in
 * SET mode. The isSetPwd flag carries the fetched state from the network callback to the click
 * listener, so a tap made before the first response arrives takes the SET path.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.solrenor.R
import com.solrenor.im.login.LoginMdyPasswordActivity
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

import rx.Observer

class AccountSefyActivity : BaseStatefulActivity<DefaultViewModel>() {
    /**
     * Starts false and is only set to true in refresh, when the server reports isset == 1.
     */
    var isSetPwd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_safety)

        findViewById<ListItem>(R.id.loginAccountView).setOnClickListener { view ->
            if (isSetPwd) {
                LoginAccountActivity.start(view.context)
            } else {
                LoginMdyPasswordActivity.start(view.context, LoginMdyPasswordActivity.SET, "", "")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because the state is re-fetched in onResume rather than onCreate, the row is updated
        // after returning from the password screens.
        refresh()
    }

    private fun refresh() {
        FIMManager.getInstance().getLoginPasswdState()?.subscribe(object : Observer<HttpData<Int>> {
            override fun onError(e: Throwable) {
                ToastUtil.toastShortMessage(R.string.netError)
            }

            override fun onNext(t: HttpData<Int>?) {
                // A null response, or any isset value other than 1, counts as unset, and the row
                // is retitled as a prompt to set a password.
                if (t?.isset == 1) {
                    findViewById<ListItem>(R.id.loginAccountView).setEndTitle(getString(R.string.alreadySetting))
                    isSetPwd = true
                } else {
                    findViewById<ListItem>(R.id.loginAccountView).setEndTitle(getString(R.string.noneSetting))
                    findViewById<ListItem>(R.id.loginAccountView).setTitle(getString(R.string.setLoginPass))
                }
            }

            override fun onCompleted() {
            }
        })
    }

    companion object {
        const val CLICK_LISTENER_ID = 1093356614

        private const val PASSWORD_STATE_OBSERVER_ID = 486687567

        fun start(context: Context?) {
            context?.startActivity(Intent(context, AccountSefyActivity::class.java))
        }

        const val REQUEST_CODE_SAFETY = 590982927
    }

}
