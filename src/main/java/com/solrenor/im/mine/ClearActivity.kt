/*
 * Shows on one list row the total cache size reported by DataCleanManager. Tapping the row opens
 * an NAskDialog whose outcome is handled by ShowAskDialogCallback, which receives both the tapping
 * context and this activity.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.solrenor.R
import com.solrenor.im.common.NAskDialog
import com.solrenor.im.util.DataCleanManager
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

class ClearActivity : BaseStatefulActivity<DefaultViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_clear)
        findViewById<ListItem>(R.id.accountView).setOnClickListener {
            showAskDialog(this)
        }
        // Sets the size text at creation. refresh is public and re-reads the size each time it
        // runs, so the row changes only when something calls it again.
        refresh()
    }

    private  fun showAskDialog(context: Context) {
        val title = getString(R.string.ask_title_unsubscribe_anchor)
        val message = getString(R.string.dialog_clear_cache)
        NAskDialog.show(this, title, message, ShowAskDialogCallback(context, this))
    }

    fun refresh() {
        findViewById<ListItem>(R.id.accountView).setEndTitle(DataCleanManager.getTotalCacheSize(this));
    }

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, ClearActivity::class.java))
        }

        const val REQUEST_CODE_CLEAR = 999066318
    }


}
