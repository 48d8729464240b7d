/*
 * Extends the IM "mine" screen with live-app tiles, each opening a web page by WebUtil key or
 * starting an activity, several only after GlobalViewModel.checkLogin() passes. Which tiles show
 * follows the observed server config: with ads on, the live tiles appear and invite is hidden,
 * otherwise the reverse. The VIP badge and level title are set once from UserData.user when the
 * view is created. On resume, and on a sticky login event, the sign-in status is requested and
 * handed to tvSign through UserSignStatusSubscriber.
 */
package com.velvera.live.main.mine

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrenor.R
import com.solrenor.im.login.LoginActivity
import com.solrenor.im.mine.IMMineFragment
import com.solrenor.im.view.UserIcon
import com.solrenor.lib.activity.WebActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.ui.list.ListItem
import com.velvera.base.util.App
import com.velvera.base.util.gone
import com.velvera.base.util.visible
import com.velvera.base.util.ImageLoadUtil
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.WebUtil
import com.velvera.live.entity.ServerConfig
import com.velvera.live.entity.User
import com.velvera.live.event.LoginFreeLanEvent
import com.velvera.live.main.mine.feedback.FeedbackActivity
import com.velvera.live.main.mine.security.SettingActivity
import com.velvera.live.main.mine.verify.AnchorActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MMineFragment : IMMineFragment() {

    override fun onContentViewCreated(contentView: View) {
        super.onContentViewCreated(contentView)

        val wallet = findViewById<View>(R.id.wallet)

        val watchHistory = findViewById<View>(R.id.watchHistory)
        val watchAnchor = findViewById<View>(R.id.watchAnchor)

        val verifyAnchor = findViewById<ImageView>(R.id.verifyAnchor)
        val imgVip = findViewById<UserIcon>(R.id.imgVip)
        var myLevel = findViewById<ListItem>(R.id.myLevel)

        val submitObject = findViewById<ListItem>(R.id.submitObject)

        val actCenter = findViewById<LinearLayout>(R.id.actCenter)

        val invite = findViewById<View>(R.id.invite)
        val service = findViewById<View>(R.id.service)
        val set = findViewById<View>(R.id.set)
        val beAnchor = findViewById<View>(R.id.beAnchor)

        set.setOnClickListener { SettingActivity.start(context) }

        invite.setOnClickListener {
            WebActivity.start(context, WebUtil.getUrl("invitef"))
        }

        wallet.setOnClickListener {
            // Wallet, level, history and subscriptions all gate on checkLogin; when it returns
            // false this handler opens nothing.
            if (GlobalViewModel.checkLogin())
                WebActivity.start(context, WebUtil.getUrl("integralwallet"))
        }
        myLevel.setOnClickListener {
            if (GlobalViewModel.checkLogin())
                WebActivity.start(context, WebUtil.getUrl("viplevel"))
        }
        watchHistory.setOnClickListener {
            if (GlobalViewModel.checkLogin())
                WebActivity.start(context, WebUtil.getUrl("history"))
        }

        watchAnchor.setOnClickListener {
            if (GlobalViewModel.checkLogin())
                WebActivity.start(context, WebUtil.getUrl("subscribe"))
        }

        verifyAnchor.setOnClickListener {
            // Once the server config has loaded, this tile opens the external match_ad_url; only
            // while the config is still null does it fall back to login or the real-name page.
            val config: ServerConfig? = GlobalViewModel.serverConfig.value
            if (config != null) {
                App.openBrowser(it.context, config.match_ad_url)
            } else {
                if (!User.isLogin()) {
                    LoginActivity.start(context)
                    return@setOnClickListener
                }
                val userInfo: com.velvera.live.entity.UserInfo? = User.userInfo
                if (userInfo?.realStatus == 1) {
                    WebActivity.start(context, WebUtil.getUrl("realname"))
                } else {
                    WebActivity.start(context, WebUtil.getUrl("realname"))
                }
            }
        }

        submitObject.setOnClickListener { FeedbackActivity.start(context) }

        actCenter.setOnClickListener {
            GlobalViewModel.logAction(24)
            WebActivity.start(context, WebUtil.getUrl("activity"))
        }

        beAnchor.setOnClickListener {
            AnchorActivity.start(it.context)
        }
        service.setOnClickListener {
            // service_uid comes from the config, so before it loads this tile does nothing.
            val config: ServerConfig? = GlobalViewModel.serverConfig.value
            config?.let {
                UserData.toServiceChat(context, it.service_uid)
            }
        }
        // Observed with this fragment as lifecycle owner, so the callback runs again on every
        // config change; both branches set every tile explicitly, and a null config takes the else
        // branch.
        GlobalViewModel.serverConfig.observe(this) {
            if (it != null && it.showAds()) {
                if (it.match_ad_img.isNotEmpty()) {
                    // An empty match_ad_img skips the load and keeps the image verifyAnchor
                    // already has; the load reads serverConfig.value again rather than using it.
                    ImageLoadUtil.load(verifyAnchor, GlobalViewModel.serverConfig.value?.match_ad_img)
                }
                verifyAnchor.visible()
                actCenter.visible()
                invite.gone()
                submitObject.gone()
                service.visible()
                beAnchor.visible()
                watchAnchor.visible()
                watchHistory.visible()
                wallet.visible()
            } else {
                verifyAnchor.gone()
                actCenter.gone()
                invite.visible()
                submitObject.gone()
                service.gone()
                beAnchor.gone()

                watchAnchor.gone()
                watchHistory.gone()
                wallet.gone()
            }
        }

        // The level is read once, when the view is created. Its tier (level / 10, as the badge
        // counts it) 0 to 4 each get a named title; any other tier, null included, gets the last.
        val user = UserData.user
        val vipLevel = user?.vipLevel
        imgVip.visible()
        // A null level reaches the badge as 0. For example, 27 gives tier 2 and the silver title,
        // 45 gives tier 4 and platinum, and 50 or above falls to else.
        imgVip.setUserLevel(vipLevel ?: 0)

        when (vipLevel?.div(10)) {
            0 -> {
                myLevel.setEndTitle(getString(R.string.levelNormal))
            }
            1 -> {
                myLevel.setEndTitle(getString(R.string.levelBronze))
            }
            2 -> {
                myLevel.setEndTitle(getString(R.string.levelSilver))
            }
            3 -> {
                myLevel.setEndTitle(getString(R.string.levelGold))
            }
            4 -> {
                myLevel.setEndTitle(getString(R.string.levelPlatinum))
            }
            else -> {
                myLevel.setEndTitle(getString(R.string.levelDynamand))
            }

        }


    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so the icon follows a login or logout made on another screen.
        val settingImg = findViewById<ImageView>(R.id.setting)
        if (User.isLogin()) settingImg.visible()
        else settingImg.gone()

        // A logged-out user gets no sign-in status request.
        if (User.isLogin()) userSignStatus()
    }

    @SuppressLint("CheckResult")
    private fun userSignStatus() {
        val tvSign = findViewById<TextView>(R.id.tvSign)

        // 获取签到状态
        val userSignStatus = GlobalViewModel.userSignStatus()
        // A null result from userSignStatus() means nothing is subscribed; the returned
        // subscription is not kept, which the CheckResult suppression covers.
        userSignStatus?.subscribe(UserSignStatusSubscriber(tvSign, this))
    }

    /**
     * Sticky and on the main thread: an event posted before this fragment registers is still
     * delivered on registration, and tvSign is touched on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEventLoginFree(event: LoginFreeLanEvent) {
        userSignStatus()
    }
}
