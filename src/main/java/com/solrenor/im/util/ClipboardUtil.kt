package com.solrenor.im.util

import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    private val INVITE = Regex("invite:(\\d+)")

    /** The inviter's fid when the clipboard holds an invite ("invite:<fid>"), else "". */
    @JvmStatic
    fun getClipBoardInviteFid(context: Context): String {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return ""
        val text = cm.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text ?: return ""
        return INVITE.find(text)?.groupValues?.get(1) ?: ""
    }
}
