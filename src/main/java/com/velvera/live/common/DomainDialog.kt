/*
 * Shows a list of addresses that arrive as fragment arguments. show() packs the strings into a
 * Bundle under "urls", and onViewCreated reads them back, passes each one through
 * WebUtil.getWebUrl and lists them one per line under the intro text. Both buttons only dismiss
 * the dialog.
 */
package com.velvera.live.common

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.live.R
import com.velvera.live.api.WebUtil

/**
 * The permanent addresses of the app, to keep for when this one cannot be reached.
 */
class DomainDialog : BaseDialog() {

    override fun getLayout(): Int = R.layout.dialog_parked_domain

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give an empty list, so only the intro text and a trailing newline are
        // shown.
        val urls = arguments?.getStringArrayList("urls").orEmpty().map { WebUtil.getWebUrl(it) }
        view.findViewById<TextView>(R.id.tvContent).text =
            getString(R.string.domain_content) + "\n" + urls.joinToString("\n")
        view.findViewById<View>(R.id.ivKnowIt).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.ivClose).setOnClickListener { dismiss() }
    }

    companion object {
        /**
         * Does nothing unless ctx is a FragmentActivity, because a fragment manager is needed to
         * show the dialog.
         */
        fun show(ctx: Context, urls: ArrayList<String>) {
            (ctx as? FragmentActivity)?.let {
                DomainDialog().apply { arguments = Bundle().apply { putStringArrayList("urls", urls) } }
                    .show(it.supportFragmentManager, DomainDialog::class.java.name)
            }
        }
    }
}
