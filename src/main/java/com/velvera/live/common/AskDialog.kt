/*
 * Shows a two-button AlertDialog with a chosen message and turns the taps into calls on a
 * Callback. Every Callback method defaults to doing nothing, so callers override only the ones
 * they need.
 */
package com.velvera.live.common

import android.app.AlertDialog
import android.content.Context
import com.velvera.live.R

/**
 * Confirmations before unfollowing an anchor and before signing out.
 */
object AskDialog {

    interface Callback {
        fun onPositive() {}
        fun onNegative() {}
        fun onUnsubscribe() {}
    }

    fun askUnsubscribeAnchor(ctx: Context, cb: Callback) {
        ask(ctx, R.string.ask_content_unsubscribe_anchor, { cb.onUnsubscribe() }, { cb.onNegative() })
    }

    fun askLogout(ctx: Context, cb: Callback) {
        ask(ctx, R.string.ask_content_logout, { cb.onPositive() }, { cb.onNegative() })
    }

    /**
     * The same title resource is used for every question asked here, logout included; either
     * button also closes the dialog.
     */
    private fun ask(ctx: Context, message: Int, yes: () -> Unit, no: () -> Unit) {
        AlertDialog.Builder(ctx)
            .setTitle(R.string.ask_title_unsubscribe_anchor)
            .setMessage(message)
            .setPositiveButton(R.string.confirm) { _, _ -> yes() }
            .setNegativeButton(R.string.label_cancel) { _, _ -> no() }
            .show()
    }
}
