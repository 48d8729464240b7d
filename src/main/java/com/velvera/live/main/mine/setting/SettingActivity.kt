/*
 * Shows the general settings screen: about, version name, cache size and clearing, password change
 * and logout. Cache measuring and deletion are done by SettingViewModel, and this activity only
 * shows its cacheSize LiveData. Logout goes through an AskDialog, whose Callback this activity
 * implements.
 */
package com.velvera.live.main.mine.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.Config
import com.velvera.base.util.toFileSize
import com.velvera.live.R
import com.velvera.live.common.AskDialog
import com.velvera.live.entity.User
import com.velvera.live.main.mine.setting.about.AboutActivity
import com.velvera.live.main.mine.setting.password.SmsCodeActivity

class SettingActivity : BaseStatefulActivity<SettingViewModel>(), AskDialog.Callback {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        findViewById<TextView>(R.id.buttonAbout).setOnClickListener {
            AboutActivity.start(it.context)
        }
        findViewById<TextView>(R.id.tvVersion).text = Config.getVersionName()

        findViewById<LinearLayout>(R.id.buttonClearCache).setOnClickListener {
            viewModel.clearCache()
        }
        findViewById<TextView>(R.id.buttonPwd).setOnClickListener {
            SmsCodeActivity.start(this, true)
        }
        findViewById<TextView>(R.id.buttonExit).setOnClickListener {
            // This activity is both the dialog host and its callback, so confirming calls
            // onPositive below.
            AskDialog.askLogout(this, this)
        }
        // Enabled state is decided once at creation and is not rechecked later.
        findViewById<TextView>(R.id.buttonExit).isEnabled = User.isLogin()

        // Shows every size the view model posts, both the first measurement and the re-measure
        // after clearing; a null size leaves the text null.
        viewModel.cacheSize.observe(this) {
            findViewById<TextView>(R.id.tvCache).text = it?.toFileSize()
        }
        viewModel.getCacheSize()
    }

    /**
     * Confirming logout ends the session and closes settings; cancelling does nothing.
     */
    override fun onPositive() {
        User.exit()
        finish()
    }

    override fun onNegative() {

    }

    companion object {
        fun start(context: Context?) {
            context?.run {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        }
    }
}
