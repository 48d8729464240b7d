/*
 * Replaces the system clipboard's primary clip with the given plain text, labelled with the app's
 * package name, through the running application's context.
 */
package com.velvera.base.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {
    @JvmStatic
    fun copyText(text: String?) {
        val context = App.getApplicationContext()
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(context.packageName, text))
    }
}
