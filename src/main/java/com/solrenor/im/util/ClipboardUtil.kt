/*
 * Reads an invitation's fid from the clipboard and copies text to it.
 */
package com.solrenor.im.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.solrenor.lib.FUIKit

object ClipboardUtil {

    /**
     * Matches "invite:" or a fid or code query parameter, capturing the digits: "x?a=1&code=42"
     * gives 42.
     */
    private val FID = Regex("(?:invite:|[?&](?:fid|code)=)(\\d+)")

    /**
     * The inviter's fid from an invitation on the clipboard ("invite:123", or a link with
     * "fid=123" or "code=123"), or null.
     */
    fun getClipBoardInviteFid(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Reading the clip can throw SecurityException; that case, like no clipboard or no clip,
        // returns null.
        val clip = try {
            clipboard?.primaryClip
        } catch (e: SecurityException) {
            null
        } ?: return null
        for (i in 0 until clip.itemCount) {
            val text = clip.getItemAt(i).coerceToText(context)?.toString() ?: continue
            // The first item with a match wins, and later items are not read.
            FID.find(text)?.let { return it.groupValues[1] }
        }
        return null
    }

    fun copy(text: String?, label: String) {
        val context = FUIKit.getApplicationContext()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text ?: ""))
    }
}
