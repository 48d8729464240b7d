/*
 * Builds the red packet dialog from the arguments set in show and from
 * GlobalViewModel.serverConfig. Open sets the SHOW_CHAT_HB flag, dismisses the dialog and starts
 * ChatActivity. The chat key is made from the host's chatId and the user's uid.
 */
package com.velvera.live.room.redpack

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.Config
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel

/**
 * The host's red packet: the welcome line and amount from the server config; opening it starts
 * the private chat with the host, and the packet is not offered again.
 */
class RedPackDialog : BaseDialog() {

    companion object {
        fun show(ctx: Context, chatId: Long, name: String?) {
            (ctx as? FragmentActivity)?.run {
                RedPackDialog().apply {
                    arguments = Bundle().apply {
                        putLong("chatId", chatId)
                        putString("name", name)
                    }
                }.show(supportFragmentManager, RedPackDialog::class.java.name)
            }
        }
    }

    override fun getLayout() = R.layout.dialog_red_pack

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val chatId = requireArguments().getLong("chatId")
        val name = requireArguments().getString("name")
        // Read once when the view is created. If the config has not loaded yet, the welcome and
        // price lines stay empty.
        val config = GlobalViewModel.serverConfig.value
        view.findViewById<TextView>(R.id.tvName).text = getString(R.string.room_red_pack_from, name)
        view.findViewById<TextView>(R.id.tvWelcome).text = config?.red_envelope_weclome
        view.findViewById<TextView>(R.id.tvPrice).text = config?.chat_hb_price
        view.findViewById<View>(R.id.buttonClose).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.buttonOpen).setOnClickListener {
            Config.putBoolean("SHOW_CHAT_HB", true)
            dismiss()
            ChatActivity.chat(it.context, FUIKit.createChatKey(chatId, UserData.uid), name)
        }
    }
}
