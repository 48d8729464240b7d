/*
 * Sends the user's feedback text to the server with the session token, then shows a toast and
 * closes the screen when the call's result block runs. Blank input is stopped before any request
 * is made.
 */
package com.velvera.live.main.mine.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.MineApi
import com.velvera.live.api.call
import com.velvera.live.entity.User

class FeedbackActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        /**
         * With a null context, nothing is started.
         */
        fun start(context: Context?) {
            context?.startActivity(Intent(context, FeedbackActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<android.view.View>(R.id.btnSubmit).setOnClickListener {
            // Trimmed, so text made only of spaces counts as empty and is never sent.
            val content = findViewById<EditText>(R.id.etContent).text.toString().trim()
            if (content.isEmpty()) {
                ToastUtils.showShort(R.string.mine_feedback_empty)
                return@setOnClickListener
            }
            // The toast and finish run in the result block of call, so the screen closes when the
            // request returns, not when the button is tapped.
            MineApi.api.feedback(User.token, content).call {
                ToastUtils.showShort(R.string.mine_feedback_sent)
                finish()
            }
        }
    }
}
