/*
 * Shows a consent dialog whose text links to the service agreement and the privacy policy. Each
 * link opens in WebActivity with a URL built by getUrl. The two buttons report the user's choice
 * through Callback, and MainActivity supplies that callback through show().
 */
package com.elrinex.livetv

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.activity.WebActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.App
import com.velvera.live.R
import com.velvera.net.retrofit.RetrofitManager

class PermissionDialog : BaseDialog() {

    /**
     * Set only by show(); a dialog created any other way reports no choice.
     */
    private var callback: Callback? = null

    override fun getLayout(): Int = R.layout.dialog_permission

    override fun getMargin(): Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The spans below depend on character positions in this exact text, so editing the
            // opening words shifts the links.
            val builder = SpannableStringBuilder(
                "请你在使用前查阅服务协议和隐私政策，" +
                        "并充分了解以下信息/权限申请情况：\r\n" +
                        "为了向您提供直播服务，我们会向您申请网络,读取存储卡和设备标识权限，\r\n" +
                        "你有权限拒绝或随时在系统设置中取消上述信息/权限授权"
            )
            val span = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(context, getUrl(R.string.serviceAgreement), true)
                }
            }
            val spanTwo = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.start(context, getUrl(R.string.PrivacyPolicy), true)
                }
            }
            // Index 8 up to (but not including) 12 covers 服务协议 (service agreement), and 13 up to
            // 17 covers 隐私政策 (privacy policy). The 和 at index 12 stays plain.
            builder.setSpan(span, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(spanTwo, 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
            requireView().findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
            // Appends after any text the layout already holds instead of replacing it.
            requireView().findViewById<TextView>(R.id.tvContent).append(builder)
        } catch (e: Exception) {
            // A failure here leaves only the links missing; the buttons below are still wired.
            e.printStackTrace()
        }
        // This button does not dismiss the dialog itself; closing is left to the callback, which
        // finishes the activity in MainActivity.
        requireView().findViewById<TextView>(R.id.tvNegative).setOnClickListener { callback?.onNegative() }
        requireView().findViewById<TextView>(R.id.tvPositive).setOnClickListener {
            callback?.onPositive()
            dismiss()
        }
        // Taps outside cannot dismiss the dialog, so the user must pick a button.
        dialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * Formats the string resource with RetrofitManager.HOST as its argument, then adds the channel
     * and the app package as query parameters.
     */
    fun getUrl(resId: Int): String =
        "${getString(resId, RetrofitManager.HOST)}?channel=${FUIKit.getChannel()}&package=${App.getApplicationContext().packageName}"

    companion object {
        fun show(context: Context, callback: Callback) {
            (context as? FragmentActivity)?.let {
                PermissionDialog().apply { this.callback = callback }.let { dialog ->
                    dialog.show(it.supportFragmentManager, dialog.hashCode().toString())
                }
            }
        }
    }

    interface Callback {
        fun onNegative()
        fun onPositive()
    }
}
