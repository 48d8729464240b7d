/*
 * Shows the user's fid and account name. Tapping the fid copies it to the clipboard, and tapping
 * the name opens MdyAccountActivity. Titles are filled in onResume rather than onCreate, so a name
 * changed on that screen shows on return.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrenor.R
import com.solrenor.im.util.ClipboardUtil
import com.solrenor.lib.data.UserData
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

/** The user's ID (tap to copy) and account name (tap to change). */
class MdyIDActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MdyIDActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_id)
        findViewById<ListItem>(R.id.fidText).setOnClickListener {
            // With no user, the string template yields the text "null".
            ClipboardUtil.copy("${UserData.getUser()?.fid}", getString(R.string.setID))
            ToastUtil.toastShortMessage(R.string.copy_success)
        }
        findViewById<ListItem>(R.id.accountView).setOnClickListener { MdyAccountActivity.start(it.context) }
    }

    override fun onResume() {
        super.onResume()
        findViewById<ListItem>(R.id.fidText).setEndTitle("${UserData.getUser()?.fid}")
        val account = UserData.getUser()?.fname
        // A null or empty fname shows the noneSetting text instead.
        findViewById<ListItem>(R.id.accountView)
            .setEndTitle(if (account.isNullOrEmpty()) getString(R.string.noneSetting) else account)
    }
}
