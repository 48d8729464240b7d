/*
 * Opens a screen that shows the settings layout with no listeners or data binding; the companion
 * start helper launches it from any context and does nothing when the context is null.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrenor.R
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

class SetChatActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object{
        const val chatSettingMarker = 880444352

        fun start(context: Context?){
            context?.startActivity(Intent(context, SetChatActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
    }
}
