/*
 * Fetches today's sign status and shows either the sign tip with an active button or the signed
 * text with the button disabled. A tap first checks login, then sends the sign call; on success it
 * refreshes the global user info and switches straight to the signed state.
 */
package com.velvera.live.main.mine.shopmall

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.call
import com.velvera.live.entity.User

/** Today's check-in: signed or not, and the button that signs in for the day's points. */
class ClockInDialog : BaseDialog() {

    companion object {
        /**
         * Shown only from a FragmentActivity; any other context shows nothing. The qualified class
         * name serves as the fragment tag.
         */
        fun show(context: Context) {
            (context as? FragmentActivity)?.let {
                ClockInDialog().show(it.supportFragmentManager, ClockInDialog::class.qualifiedName)
            }
        }
    }

    override fun getLayout(): Int = R.layout.dialog_clock_in

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.closeButton).setOnClickListener { dismiss() }
        val button = view.findViewById<TextView>(R.id.button)
        button.setOnClickListener {
            // A user who is not logged in only gets the dialog closed; no sign call is made.
            if (!GlobalViewModel.checkLogin()) {
                dismiss()
                return@setOnClickListener
            }
            MineApi.api.sign(User.token).call {
                GlobalViewModel.getUserInfo()
                showStatus(0)
            }
        }
        // A null observable shows nothing, a null result or status counts as 1 (unsigned), and
        // errors are swallowed.
        GlobalViewModel.userSignStatus()?.subscribe({ showStatus(it?.status ?: 1) }) {}
    }

    private fun showStatus(status: Int) {
        // Results can arrive after the dialog's view is gone, and then nothing is updated.
        val view = view ?: return
        val signed = status == 0
        view.findViewById<TextView>(R.id.tvContent).setText(if (signed) R.string.mine_signed_today else R.string.mine_sign_tip)
        view.findViewById<TextView>(R.id.button).apply {
            setText(if (signed) R.string.mine_signed else R.string.mine_unsigned)
            // Disabled once signed, so a second sign for the same day cannot be sent from this
            // dialog.
            isEnabled = !signed
        }
    }
}
