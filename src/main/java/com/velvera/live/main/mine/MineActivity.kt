/*
 * Account screen that shows the logged-in user's portrait, name and id, or a guest placeholder
 * with the guest id. setData picks between the two and runs on resume and whenever userInfo or
 * guestId changes. Most tiles go through onClick, which first sends a logged-out user to login.
 * The share tile builds text from the share config and sets the share flag; onStop checks that
 * flag to report the task as completed.
 */
package com.velvera.live.main.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrenor.im.login.LoginActivity
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.load
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.ShareConfig
import com.velvera.live.entity.User
import com.velvera.live.entity.UserInfo
import com.velvera.live.main.mine.feedback.FeedbackActivity
import com.velvera.live.main.mine.profile.ProfileActivity
import com.velvera.live.main.mine.setting.SettingActivity
import com.velvera.live.main.mine.share.Share
import com.velvera.live.main.mine.shopmall.ShopMallActivity

class MineActivity : BaseStatefulActivity<DefaultViewModel>(), View.OnClickListener {

    /**
     * True only between a share tap and the next onStop or onResume, so only a stop that follows a
     * share tap completes the task.
     */
    private var share = false

    companion object {
        /**
         * With a null context nothing is started.
         */
        fun start(ctx: Context?) {
            ctx?.startActivity(Intent(ctx, MineActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_mine)

        // The header is not routed through onClick: a logged-in user goes to the profile, anyone
        // else to login.
        findViewById<LinearLayout>(R.id.buttonLogin).setOnClickListener {
            if (User.isLogin())
                ProfileActivity.start(it.context)
            else {
                LoginActivity.start(it.context)
            }
        }

        findViewById<LinearLayout>(R.id.wallet).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.telService).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.invested).setOnClickListener {
            // With no share config loaded the tap does nothing and the flag stays false; otherwise
            // the content is title, text and download URL on three lines.
            var config: ShareConfig? = GlobalViewModel.shareConfig.value
            config?.let {
                share = true
                val content = it.shareTitle + "\n" + it.shareText + "\n" + it.downloadUrl
                Share.share(content)
            }
        }
        findViewById<LinearLayout>(R.id.setting).setOnClickListener(this)

        // Both observers re-run setData, which reads from User rather than from the emitted value.
        GlobalViewModel.userInfo.observe(this) {
            setData()
        }
        GlobalViewModel.guestId.observe(this) {
            setData()
        }

    }

    override fun onResume() {
        super.onResume()
        share = false
        setData()
    }

    /**
     * After a share tap, the first stop reports task "4" and clears the flag, so a later stop does
     * not report it again.
     */
    override fun onStop() {
        super.onStop()
        if (share) {
            share = false
            GlobalViewModel.completeTask("4")
        }
    }

    private fun setData() {
        if (User.isLogin()) setOnline()
        else setOffline()
    }

    private fun setOnline() {
        setUserInfo()
    }

    private fun setUserInfo() {
        // If the user is logged in but userInfo is null, the views keep whatever they showed
        // before.
        var user: UserInfo? = User.userInfo
        user?.let {
            findViewById<ImageView>(R.id.ivPortrait).load(it.portrait, R.mipmap.logo)
            findViewById<TextView>(R.id.tvName).text = it.username
            // Adds the edit-profile icon in the right-hand slot; setOffline clears all four slots
            // with zeros.
            findViewById<TextView>(R.id.tvName).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.ic_mine_edit_profile,
                0
            )
            // Shown as the setID string, a colon, then the id.
            findViewById<TextView>(R.id.tvId).text = getString(R.string.setID) + ":" + it.id
        }
    }

    private fun setOffline() {
        findViewById<ImageView>(R.id.ivPortrait).setImageResource(R.mipmap.logo)
        findViewById<TextView>(R.id.tvName).text = getString(R.string.fastLogin)
        findViewById<TextView>(R.id.tvName).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.tvId).text = getString(R.string.setID) + ":" + User.guestId
    }

    override fun onClick(v: View?) {
        v?.let {
            // Every tile routed here needs login, and a logged-out tap goes to login without
            // checking which tile it was.
            if (!User.isLogin()) {
                LoginActivity.start(it.context)
                return
            }
            when (it.id) {
                R.id.wallet -> {
                    ShopMallActivity.start(it.context)
                }
                R.id.telService -> {
                    FeedbackActivity.start(it.context)
                }
                R.id.invested -> {
                }
                R.id.setting -> {
                    SettingActivity.start(it.context)
                }
            }
        }
    }
}
