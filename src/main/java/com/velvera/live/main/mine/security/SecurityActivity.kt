/*
 * Sends the cancel request for the current token when btnSubmit is tapped. On success it clears
 * the local session with User.exit, shows a toast and closes the screen.
 */
package com.velvera.live.main.mine.security

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.MineApi
import com.velvera.live.api.call
import com.velvera.live.entity.User

/** Account cancellation: the account and its sessions are deleted, and the user is logged out. */
class SecurityActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SecurityActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            MineApi.api.cancel(User.token).call {
                // User.exit runs before finish, so the local session is already cleared when an
                // earlier screen comes back to the front.
                User.exit()
                ToastUtils.showShort(R.string.mine_cancelled)
                finish()
            }
        }
    }
}
