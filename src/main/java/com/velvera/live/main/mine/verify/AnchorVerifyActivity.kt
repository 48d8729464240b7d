/*
 * Shows the host application state with one button whose text and action depend on it. The button
 * is hidden while an application is under review, links to real-name verification while that check
 * is not passed, and otherwise sends the application.
 */
package com.velvera.live.main.mine.verify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.User

/**
 * The application to become a host. It needs the real-name check first; once sent it stays under
 * review.
 */
class AnchorVerifyActivity : BaseStatefulActivity<AnchorViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AnchorVerifyActivity::class.java))
        }
    }

    private val tvStatus by lazy { findViewById<TextView>(R.id.tvStatus) }
    private val button by lazy { findViewById<TextView>(R.id.btnSubmit) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_verify)
        viewModel.state.observe(this) { showState(it) }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so returning from VerifyActivity shows the new state. Nothing
        // loads when the user is not logged in.
        if (GlobalViewModel.checkLogin()) viewModel.loadState()
    }

    private fun showState(state: Int) {
        // The review state is checked first, so a pending application hides the button whatever
        // the real-name status is.
        if (state == 1) {
            tvStatus.setText(R.string.mine_anchor_reviewing)
            button.gone()
        } else if (User.userInfo?.realStatus != 1) {
            tvStatus.setText(R.string.mine_anchor_need_verify)
            button.visible()
            button.setText(R.string.mine_go_verify)
            button.setOnClickListener { VerifyActivity.start(it.context) }
        } else {
            tvStatus.setText(R.string.mine_anchor_apply_tip)
            button.visible()
            button.setText(R.string.mine_anchor_apply)
            // The value returned by apply goes into state, which runs showState again.
            button.setOnClickListener { viewModel.apply() }
        }
    }
}
