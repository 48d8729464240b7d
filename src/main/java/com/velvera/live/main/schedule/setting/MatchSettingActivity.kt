/*
 * Shows one switch bound to the goal alert setting in Config, reading and writing the key that
 * MatchSetting names.
 */
package com.velvera.live.main.schedule.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import com.velvera.base.activity.BaseTitleBarActivity
import com.velvera.base.util.Config
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R

/** The schedule's settings: whether goal alerts are shown. */
class MatchSettingActivity : BaseTitleBarActivity<DefaultViewModel>() {

    companion object {
        fun start(ctx: Context) {
            ctx.startActivity(Intent(ctx, MatchSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match_setting)
        setTitle(R.string.schedule_setting)
        findViewById<CompoundButton>(R.id.switchGoalTip).apply {
            // Defaults to true when nothing is stored yet.
            isChecked = Config.getBoolean(MatchSetting.MATCH_GAOL_TIP, true)
            // Attached after isChecked is set, so the initial value is not written back; each
            // later toggle saves at once.
            setOnCheckedChangeListener { _, checked -> Config.putBoolean(MatchSetting.MATCH_GAOL_TIP, checked) }
        }
    }
}
