/*
 * Shows a single language row marked with the icon_select_yes image, plus a title bar icon that
 * closes the screen. Nothing here reads or changes a language setting.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.solrenor.R
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

class MdyLanguageActivity : BaseStatefulActivity<DefaultViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_language)
        titleBar.addIconMenu(R.mipmap.dy_mo2) {
            finish()
        }
        // The selected mark is set once at creation and stays on the row no matter what is tapped.
        findViewById<ListItem>(R.id.accountView).setImageResource(R.mipmap.icon_select_yes)
        findViewById<ListItem>(R.id.accountView).setOnClickListener {

        }
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, MdyLanguageActivity::class.java))
        }

        const val MDY_LANGUAGE_ID = 380785941
        const val REQUEST_CODE_LANGUAGE_SELECT = 1353752399
    }

}
