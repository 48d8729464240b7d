/*
 * Edits the nickname. The field starts with the current one, and an empty trimmed entry is refused
 * with a toast. Otherwise FIMManager.setNickname is called and the screen closes at once.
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
import com.solrenor.lib.utils.ToastUtil
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.vm.DefaultViewModel

/** The nickname; the settings screen shows the new one when the UserChangeEvent comes. */
class MdyNickActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MdyNickActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fr_mdy_text)
        val editText = findViewById<EditText>(R.id.editText)
        // With no user, the field starts empty.
        editText.setText(UserData.getUser()?.nickname)
        findViewById<View>(R.id.tvSave).setOnClickListener {
            val name = editText.text.toString().trim()
            if (name.isEmpty()) {
                ToastUtil.toastShortMessage(R.string.mine_name_empty)
                return@setOnClickListener
            }
            // The screen closes without waiting for a result, so a failure is not reported here.
            FIMManager.getInstance().setNickname(name)
            finish()
        }
    }
}
