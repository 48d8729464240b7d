/*
 * A bottom-anchored dialog offering share, link and message actions, plus an optional dot
 * indicator. Each button dismisses the dialog and then calls the matching Callback method, so
 * nothing happens beyond dismissal when no callback is set.
 */
package com.velvera.live.room.chat

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.live.R

class ChatDialog : BaseDialog() {
    companion object {
        fun show(context: Context?, callback: Callback?, showDots: Boolean) {
            // Any context that is not a FragmentActivity, including null, shows nothing.
            if (context is FragmentActivity) {
                ChatDialog().apply {
                    // The callback is set as a plain field, while showDots travels in arguments.
                    this@apply.callback = callback
                    arguments = Bundle().apply {
                        putBoolean("showDots", showDots)
                    }
                }.show(context.supportFragmentManager, ChatDialog::class.java.name)
            }
        }
    }

    var callback: Callback? = null
    /**
     * Missing arguments read as false, which hides the dot card.
     */
    private val showDots: Boolean by lazy { arguments?.getBoolean("showDots") ?: false }

    interface Callback {
        fun onShare()
        fun onLink()
        fun onMsg()
    }

    override fun getLayout(): Int {
        return R.layout.dialog_chat_operation
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.buttonShare).setOnClickListener {
            dismiss()
            callback?.onShare()
        }
        requireView().findViewById<ImageView>(R.id.buttonLink).setOnClickListener {
            dismiss()
            callback?.onLink()
        }
        requireView().findViewById<ImageView>(R.id.buttonMsg).setOnClickListener {
            dismiss()
            callback?.onMsg()
        }
        // Visibility is set in both directions, so the dot card never relies on the layout's
        // default.
        if (showDots) {
            requireView().findViewById<CardView>(R.id.lvDot).visible()
        } else {
            requireView().findViewById<CardView>(R.id.lvDot).gone()
        }
    }

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }
}
