/*
 * Shows the anchor verification screen, whose contact card opens a customer-service chat. The chat
 * key is built from the service uid in the global server config and the logged-in user's uid; when
 * either is missing, the tap does nothing.
 */
package com.velvera.live.main.mine.verify

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.cardview.widget.CardView
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel

class AnchorActivity : BaseStatefulActivity<AnchorViewModel>() {

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AnchorActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_verifynew)

        findViewById<CardView>(R.id.tvContact).setOnClickListener {
            toServiceChat()
        }
    }

    private fun toServiceChat() {
        val uid = GlobalViewModel.serverConfig.value?.service_uid
        val myUid = UserData.getUser()?.uid
        val targetKey: Long?
        targetKey = if (myUid != null && uid != null) FUIKit.createChatKey(uid.toLong(), myUid) else null
        if (targetKey != null) {
            ChatActivity.chat(this, targetKey, getString(com.solrenor.R.string.service), false, false)
        }
    }
}
