/*
 * Shows one image, whose URL comes in through the arguments, and tells a Callback when it is
 * tapped. show() sets the callback field directly and passes the URL in a Bundle. onViewCreated
 * loads the image through WebUtil.getWebUrl with a placeholder icon. A tap on the image first
 * dismisses the dialog, then calls onRed; the close button only dismisses.
 */
package com.velvera.live.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.load
import com.velvera.live.R
import com.velvera.live.api.WebUtil

/**
 * The welfare (red packet) picture; a tap on it goes to the offer.
 */
class WelfareDialog : BaseDialog() {

    interface Callback {
        fun onRed()
    }

    /**
     * Held only on the instance, not in the arguments, so a dialog the system rebuilds has null
     * here and its image tap only dismisses.
     */
    private var callback: Callback? = null

    override fun getLayout(): Int = R.layout.dialog_welfare

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageView>(R.id.ivWelfare).apply {
            load(WebUtil.getWebUrl(arguments?.getString("imageUrl")), R.mipmap.ic_float_welfare)
            setOnClickListener {
                dismiss()
                callback?.onRed()
            }
        }
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * Nothing is shown unless ctx is a FragmentActivity.
         */
        fun show(ctx: Context, cb: Callback, imageUrl: String) {
            (ctx as? FragmentActivity)?.let {
                WelfareDialog().apply {
                    callback = cb
                    arguments = Bundle().apply { putString("imageUrl", imageUrl) }
                }.show(it.supportFragmentManager, WelfareDialog::class.java.name)
            }
        }
    }
}
