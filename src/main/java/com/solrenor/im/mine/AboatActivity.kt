/*
 * Shows a static screen filled in once at creation: a version line built from FUIKit's version and
 * channel, the app name, and a description string formatted with that app name.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.solrenor.R
import com.solrenor.lib.FUIKit
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

class AboatActivity : BaseStatefulActivity<DefaultViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_aboat)
        // Joins version and channel with a hyphen, so a version of 2.0 and a channel of beta read
        // "version:2.0-beta".
        findViewById<TextView>(R.id.version).text = "version:${FUIKit.version}-${FUIKit.channel}"
        findViewById<TextView>(R.id.tvApp).text = getString(R.string.appname)
        findViewById<TextView>(R.id.tvDesc).text = getString(R.string.AboatDesc, getString(R.string.appname))
    }


    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, AboatActivity::class.java))
        }
    }
}
