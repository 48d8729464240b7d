/*
 * Shows the login account's phone number and opens LoginMdyPasswordActivity in CHANGE or FORGET
 * mode, passing the same zone and phone to both.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrenor.R
import com.solrenor.im.login.LoginMdyPasswordActivity
import com.solrenor.lib.FUIKit
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

/** The login account with a password set: change it, or set a new one by SMS code. */
class LoginAccountActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginAccountActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_login_account)
        // A null or empty stored zone falls back to the zoneCode string resource, so the SMS
        // request on the next screen has a zone.
        val zone = FUIKit.getZone().takeUnless { it.isNullOrEmpty() } ?: getString(R.string.zoneCode)
        // With no stored phone, the title is empty and an empty phone is passed on.
        val phone = FUIKit.getPhone() ?: ""
        findViewById<ListItem>(R.id.accountView).setEndTitle(phone)
        findViewById<ListItem>(R.id.mdyPassword).setOnClickListener {
            LoginMdyPasswordActivity.start(it.context, LoginMdyPasswordActivity.CHANGE, zone, phone)
        }
        findViewById<ListItem>(R.id.forgetPassword).setOnClickListener {
            LoginMdyPasswordActivity.start(it.context, LoginMdyPasswordActivity.FORGET, zone, phone)
        }
    }
}
