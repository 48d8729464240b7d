/*
 * Takes the complaint reason and the user id from the intent and shows the reason as the title. On
 * submit it posts the reason, the user id and the trimmed text through Model.complaint. The page
 * closes only on a reply with ret 0; any other reply or a failed request leaves it open with a
 * network-error toast.
 */
package com.solrenor.im.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.solrenor.R
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

/**
 * Sends a complaint about the user for the chosen reason, with what the user writes.
 */
class ComplainSubmitActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        /**
         * A null userId is sent as 0.
         */
        fun start(ctx: Context, reason: String, userId: Long?) {
            ctx.startActivity(Intent(ctx, ComplainSubmitActivity::class.java)
                .putExtra("reason", reason)
                .putExtra("userId", userId ?: 0L))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_submit)
        val reason = intent.getStringExtra("reason") ?: ""
        title = reason
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // Every outcome of the request below hides this loading state again.
            showLoading()
            // The id is read at tap time and sent as a decimal string, or 0 when the extra is
            // missing.
            val data = mutableMapOf<String, String?>(
                "reason" to reason,
                "userid" to intent.getLongExtra("userId", 0).toString(),
                "content" to findViewById<EditText>(R.id.etContent).text.toString().trim())
            Model.complaint(data).subscribe({
                hideLoading()
                if (it.ret == 0) {
                    ToastUtil.toastShortMessage(R.string.im_complaint_sent)
                    finish()
                } else {
                    ToastUtil.toastShortMessage(R.string.netError)
                }
            }, {
                hideLoading()
                ToastUtil.toastShortMessage(R.string.netError)
            })
        }
    }
}
