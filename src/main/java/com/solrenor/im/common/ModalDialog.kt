package com.solrenor.im.common

import android.app.AlertDialog
import android.content.Context
import com.solrenor.R

/**
 * A notice that cannot be dismissed: only its button closes it.
 */
object ModalDialog {

    interface Callback {
        fun onPositive()
    }

    fun showModal(ctx: Context, text: String, cb: Callback) {
        AlertDialog.Builder(ctx)
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton(R.string.confirm) { _, _ -> cb.onPositive() }
            .show()
    }
}
