/*
 * Builds two-button AlertDialogs. show uses the confirm and cancel labels from resources, the
 * lambda overload reacts only to the positive button, and showDailog takes any labels; both show
 * overloads end in showDailog.
 */
package com.solrenor.im.common

import android.app.AlertDialog
import android.content.Context
import com.solrenor.R

/**
 * The yes/no question dialog of the IM screens.
 */
object NAskDialog {

    interface Callback {
        /**
         * Both answers default to doing nothing, so an implementer overrides only the one it
         * needs.
         */
        fun onPositive() {}
        fun onNegative() {}
    }

    fun show(ctx: Context, title: String, msg: String, cb: Callback) {
        showDailog(ctx, title, msg, ctx.getString(R.string.confirm), ctx.getString(R.string.im_cancel), cb)
    }

    fun show(ctx: Context, title: String, msg: String, onPositive: () -> Unit) {
        show(ctx, title, msg, object : Callback {
            override fun onPositive() = onPositive()
        })
    }

    fun showDailog(ctx: Context, title: String, msg: String, yes: String, no: String, cb: Callback) {
        AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(yes) { _, _ -> cb.onPositive() }
            .setNegativeButton(no) { _, _ -> cb.onNegative() }
            .show()
    }
}
