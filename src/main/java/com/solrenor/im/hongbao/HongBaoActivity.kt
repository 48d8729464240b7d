/*
 * Collects an amount, a share count and a greeting, then sends them as a red packet to the chat
 * given by the chatId extra. The count field is shown only for groups; other chats send a count of
 * 1. On success the screen closes; on failure the server's message is toasted.
 */
package com.solrenor.im.hongbao

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.fim.FIMUtils
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

/**
 * Sends a red packet into the chat: an amount from the balance, shared by how many members (in a
 * group), and a greeting.
 */
class HongBaoActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(ctx: Context, chatId: Long) {
            ctx.startActivity(Intent(ctx, HongBaoActivity::class.java).putExtra("chatId", chatId))
        }
    }

    /**
     * Read once from the extra, and 0 when the extra is missing.
     */
    private val chatId by lazy { intent.getLongExtra("chatId", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hongbao)
        setTitle(R.string.redpacketss)
        val group = FIMUtils.isGroup(chatId)
        findViewById<View>(R.id.etCount).visibility = if (group) View.VISIBLE else View.GONE
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            // Empty or unparsable input becomes 0.0, so the check below rejects it.
            val yuan = findViewById<EditText>(R.id.etAmount).text.toString().toDoubleOrNull() ?: 0.0
            val count = if (group) findViewById<EditText>(R.id.etCount).text.toString().toIntOrNull() ?: 0 else 1
            // Rejects zero or negative amounts and counts, such as an empty count field in a
            // group.
            if (yuan <= 0 || count <= 0) {
                ToastUtil.toastShortMessage(R.string.im_red_packet_invalid)
                return@setOnClickListener
            }
            val greeting = findViewById<EditText>(R.id.etContent).text.toString().trim()
                .ifEmpty { getString(R.string.im_red_packet_greeting) }
            // The amount is sent in cents: 12.5 yuan becomes 1250. Rounding rather than truncating
            // keeps a floating-point product just under a whole cent from losing it.
            FIMManager.getInstance().sendRedPacket(chatId, Math.round(yuan * 100), count, greeting, object : FUIKitCallBack<Int> {
                override fun onSuccess(obj: Int?) = finish()
                override fun onError(module: String?, errCode: Int, errMsg: String?) = ToastUtil.toastShortMessage(errMsg)
            })
        }
    }
}
