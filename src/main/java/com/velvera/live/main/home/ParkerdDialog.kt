/*
 * A dialog that fills its content text from a string resource, replacing the %s1 and %s2
 * placeholders with fixed host names, and closes when either the button or the close icon is
 * tapped. show only acts when it is given a FragmentActivity, and it uses the activity's class
 * name as the fragment tag.
 */
package com.velvera.live.main.home

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velvera.base.dialog.BaseDialog
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.ShareConfig

class ParkerdDialog : BaseDialog() {
    override fun getLayout(): Int = R.layout.dialog_parked_domain

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.ivKnowIt).setOnClickListener { dismiss() }
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { dismiss() }

        var content = getString(R.string.parked_domain_content)
        val shareConfig: ShareConfig? = GlobalViewModel.shareConfig.value
        content = content.replace("%s1", "streaming.example")
            .replace("%s2", "portal.example")
        view.findViewById<TextView>(R.id.tvContent).text = content
    }

    companion object {
        const val dialogCode = 1696199620

        fun show(context: Context) {
            if (context is FragmentActivity) {
                // Any other kind of Context, such as an application context, is ignored and no
                // dialog appears.
                ParkerdDialog().show(context.supportFragmentManager, context::class.java.name)
            }
        }
    }
}
