/*
 * Edits the user's signature. onCreate registers on EventBus and asks FIMManager for the user's
 * own info, and the UserInfoEvent that comes back fills the field. Saving sends the trimmed text,
 * even when empty, with setSign and closes without waiting.
 */
package com.solrenor.im.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.solrenor.R
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.UserInfoEvent
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The signature others see on the user's profile. */
class MdySignActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MdySignActivity::class.java))
        }
    }

    /**
     * Lazy, so the view is looked up only after setContentView has run.
     */
    private val editText by lazy { findViewById<EditText>(R.id.editText) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_text)
        editText.setHint(R.string.signDefault)
        EventBus.getDefault().register(this)
        // Registered just before this request so that its answer reaches onUserInfoEvent.
        FIMManager.getInstance().getUserInfo("", UserData.getUid().toInt(), 0, 0)
        findViewById<View>(R.id.tvSave).setOnClickListener {
            FIMManager.getInstance().setSign(editText.text.toString().trim())
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserInfoEvent(event: UserInfoEvent) {
        // Events for other users are ignored, and text the user has already typed is not
        // overwritten.
        if (event.user.id == UserData.getUid() && editText.length() == 0) editText.setText(event.user.sign)
    }
}
