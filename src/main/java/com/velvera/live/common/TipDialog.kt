/*
 * Shows a one-button tip dialog whose title, body and button label are string resource IDs. The
 * companion show method puts the three IDs into the arguments Bundle and attaches the callback to
 * the new instance. onViewCreated then reads the IDs back lazily and binds them to the layout.
 * Tapping the button dismisses the dialog before it notifies the callback.
 */
package com.velvera.live.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.base.util.getDimen
import com.velvera.live.R

class TipDialog : BaseDialog() {

    /**
     * Set only by show, and kept on this instance rather than in the arguments Bundle.
     */
    private var callback: Callback? = null

    interface Callback {
        fun onClickButton()
    }

    /**
     * Resource ID read from the arguments on first access; it falls back to 0 when there are no
     * arguments.
     */
    private val title: Int by lazy {
        arguments?.getInt("title") ?: 0
    }
    private val content: Int by lazy {
        arguments?.getInt("content") ?: 0
    }
    private val button: Int by lazy {
        arguments?.getInt("button") ?: 0
    }


    companion object {

        /**
         * Does nothing when context is null or is not a FragmentActivity, because a fragment
         * manager is needed; the qualified class name is used as the fragment tag.
         */
        fun show(
            context: Context?, title: Int, content: Int, button: Int, callback: Callback? = null
        ) {
            (context as? FragmentActivity)?.let {
                TipDialog().apply {
                    this.callback = callback
                    arguments = Bundle().apply {
                        putInt("title", title)
                        putInt("content", content)
                        putInt("button", button)
                    }
                }.show(it.supportFragmentManager, TipDialog::class.qualifiedName)
            }
        }

        /**
         * Preset for the withdraw tip, using the shared confirm string as the button label.
         */
        fun withdrawTip(
            context: Context?, callback: Callback? = null
        ) {
            show(context, R.string.tip_title_withdraw, R.string.tip_content_withdraw, R.string.confirm, callback)
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_tip
    }


    override fun getMargin(): Int {
        return getDimen(R.dimen.dp48)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvTitle).setText(title)
        requireView().findViewById<TextView>(R.id.tvContent).setText(content)
        requireView().findViewById<TextView>(R.id.tvButton).setText(button)
        requireView().findViewById<TextView>(R.id.tvButton).setOnClickListener {
            dismiss()
            callback?.onClickButton()
        }
    }


}
