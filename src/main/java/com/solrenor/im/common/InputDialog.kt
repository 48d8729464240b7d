/*
 * Shows an AlertDialog holding a single EditText and reports the answer through Callback: on
 * confirm, the typed text trimmed of surrounding blanks, which may be empty; on cancel,
 * onNegative.
 */
package com.solrenor.im.common

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import com.solrenor.R

/**
 * Asks for a line of text (the reason of a request).
 */
object InputDialog {

    interface Callback {
        fun onPositive(value: String)
        fun onNegative()
    }

    fun show(activity: Activity, cb: Callback) {
        val input = EditText(activity).apply { id = R.id.etContent; setHint(R.string.im_input_reason) }
        // The dialog stays cancellable, so a back press closes it without calling either callback.
        AlertDialog.Builder(activity)
            .setView(input)
            .setPositiveButton(R.string.confirm) { _, _ -> cb.onPositive(input.text.toString().trim()) }
            .setNegativeButton(R.string.im_cancel) { _, _ -> cb.onNegative() }
            .show()
    }
}
