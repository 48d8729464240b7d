package com.velvera.live.main.mine.share

import android.content.Intent
import com.velvera.base.util.App

object Share {
    /** The system share sheet for the text, started from the app context. */
    fun share(content: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content)
        App.getApplicationContext().startActivity(
            Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
