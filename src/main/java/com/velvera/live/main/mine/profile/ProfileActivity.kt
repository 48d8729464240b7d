/*
 * Shows the cached user's portrait, masked phone and name, and saves an edited name through the
 * profile call. On success the returned user replaces both the cached User.userInfo and
 * GlobalViewModel.userInfo, so screens observing the LiveData update before this one closes.
 */
package com.velvera.live.main.mine.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.load
import com.velvera.base.util.secretPhone
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.WebUtil
import com.velvera.live.api.call
import com.velvera.live.entity.User

/** The logged-in user's profile: portrait, phone, and the name to change. */
class ProfileActivity : BaseStatefulActivity<DefaultViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ProfileActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // With no cached user the fields stay empty, but a typed name can still be submitted.
        User.userInfo?.let {
            findViewById<ImageView>(R.id.ivPortrait).load(WebUtil.getWebUrl(it.portrait), R.mipmap.logo)
            findViewById<EditText>(R.id.etName).setText(it.username)
            // Only the masked form from secretPhone is shown; a null phone leaves the field empty.
            findViewById<TextView>(R.id.tvPhone).text = it.phone?.secretPhone()
        }
        findViewById<View>(R.id.btnSubmit).setOnClickListener {
            // Trimmed, so a name of only spaces gets the empty-name toast and no request.
            val name = findViewById<EditText>(R.id.etName).text.toString().trim()
            if (name.isEmpty()) {
                ToastUtils.showShort(R.string.mine_name_empty)
                return@setOnClickListener
            }
            MineApi.api.profile(User.token, name).call {
                // Both stores are set: User.userInfo for direct reads, such as this screen's next
                // onCreate, and the global LiveData for its observers.
                User.userInfo = it
                GlobalViewModel.userInfo.value = it
                finish()
            }
        }
    }
}
