/*
 * Opens the privacy policy or the service agreement in WebActivity, with each URL built from a
 * string template.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrenor.R
import com.solrenor.lib.FUIKit
import com.solrenor.lib.activity.WebActivity
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import com.velvera.net.retrofit.RetrofitManager

/** The privacy policy and the service agreement. */
class PrivacySettingActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PrivacySettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_privacy)
        findViewById<ListItem>(R.id.privacy).setOnClickListener { WebActivity.start(it.context, getUrl(R.string.PrivacyPolicy), true) }
        findViewById<ListItem>(R.id.service).setOnClickListener { WebActivity.start(it.context, getUrl(R.string.serviceAgreement), true) }
    }

    /**
     * Fills the string's format argument with the API host minus its trailing slashes, then
     * appends the channel as a query parameter. trimEnd removes every trailing slash, so "h//"
     * becomes "h".
     */
    private fun getUrl(id: Int): String = getString(id, RetrofitManager.HOST.trimEnd('/')) + "?channel=" + FUIKit.getChannel()
}
