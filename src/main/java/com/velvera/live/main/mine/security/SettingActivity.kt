/*
 * Shows the account and security settings screen and handles taps on its rows: password,
 * notification permission, logout, cache clearing, account cancellation, privacy, a small-video
 * switch and an app-version switch. onCreate only attaches listeners, and onResume calls refresh
 * to reload every label and switch each time the screen comes back. refresh also asks FIMManager
 * whether a login password exists and stores the answer in isSetPwd, which the password row's
 * click handler reads. The small-video and version choices are kept in Config under
 * "SHOW_SMALL_VIDEO" and "WebAPP".
 */
package com.velvera.live.main.mine.security

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.solrenor.im.common.NAskDialog
import com.solrenor.im.login.LoginActivity
import com.solrenor.im.login.LoginMdyPasswordActivity
import com.solrenor.im.mine.LoginAccountActivity
import com.solrenor.im.mine.PrivacySettingActivity
import com.solrenor.im.util.DataCleanManager
import com.solrenor.lib.FIMManager
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.data.UserData
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.ToastUtil
import com.solrenor.lib.utils.Util
import com.velvera.base.activity.BaseStatefulActivity
import com.velvera.base.util.Config
import com.velvera.base.util.gone
import com.velvera.base.vm.DefaultViewModel
import com.velvera.live.R
import com.velvera.live.entity.User
import com.velvera.live.event.ChangeVersion

import org.greenrobot.eventbus.EventBus

import rx.Observer

class SettingActivity : BaseStatefulActivity<DefaultViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_setting)
        findViewById<ListItem>(R.id.accountSefy).setOnClickListener {
            // isSetPwd stays false until a refresh response reports isset == 1, so a tap before
            // that reply arrives opens the password-setup screen with mode 0 and empty strings.
            if (isSetPwd) {
                LoginAccountActivity.start(it.context)
            } else {
                LoginMdyPasswordActivity.start(it.context, 0, "", "")
            }
        }
        // The switch does not store anything itself; it opens the system permission screen, and
        // refresh resets the switch from the real permission state when this activity resumes.
        findViewById<ListItem>(R.id.openTs).switchView.setOnClickListener {
            Util.openPermissionSetting(this)
        }
        findViewById<TextView>(R.id.logoutView).setOnClickListener {
            // The session is ended only when a user is logged in, but the screen always closes and
            // opens login, so the same button serves as both logout and sign-in.
            if (User.isLogin())
                User.exit()
            finish()
            LoginActivity.start(it.context, true)
        }
        findViewById<ListItem>(R.id.clearButton).setOnClickListener {
            showAskDialog(it.context)
        }
        findViewById<ListItem>(R.id.cancellation).setOnClickListener {
            SecurityActivity.start(it.context)
        }
        findViewById<ListItem>(R.id.privacy).setOnClickListener {
            PrivacySettingActivity.start(it.context)
        }

        findViewById<ListItem>(R.id.exitVideo).setOnClickListener {
            // Checked is stored as 1 and unchecked as 2, and both the row and its switch write the
            // same value; refresh treats 0 (never set) or 1 as on, so a new user sees it checked
            // and unchecking writes 2.
            Config.putInt("SHOW_SMALL_VIDEO", if (findViewById<ListItem>(R.id.exitVideo).switchView.isChecked)1 else 2)
        }
        findViewById<ListItem>(R.id.exitVideo).switchView.setOnClickListener {
            Config.putInt("SHOW_SMALL_VIDEO", if (findViewById<ListItem>(R.id.exitVideo).switchView.isChecked)1 else 2)
        }

        // webApp is read once here, so a click always writes the opposite of the value at
        // creation, posts ChangeVersion and closes the screen.
        var webApp = Config.getBoolean("WebAPP", false)
        if (webApp) {
            findViewById<ListItem>(R.id.webApp).setTitle(getString(R.string.backNew))
        } else {
            findViewById<ListItem>(R.id.webApp).setTitle(getString(R.string.backOld))
        }
        // The row is hidden right after its title is chosen, although its click listener is still
        // attached below.
        findViewById<View>(R.id.webApp).gone()
        findViewById<ListItem>(R.id.webApp).setOnClickListener {
            Config.putBoolean("WebAPP", !webApp)
            EventBus.getDefault().post(ChangeVersion)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun showAskDialog(context: Context) {
        this.let {
            // The activity hosts the dialog, while the context argument is the one passed to cache
            // clearing.
            NAskDialog.show(
                it,
                getString(R.string.ask_title_unsubscribe_anchor),
                getString(R.string.dialog_clear_cache),
                {
                    DataCleanManager.clearAllCache(context)
                    // After clearing, the size label is set to a fixed zero text instead of being
                    // measured again.
                    findViewById<ListItem>(R.id.clearButton).setEndTitle("0.0Byte")
                    ToastUtil.toastShortMessage(getString(R.string.cacheCLearSuccess))
                }
            )
        }
    }
    /**
     * Only the password-state reply in refresh sets this, and it only ever sets it to true.
     */
    var isSetPwd : Boolean = false

    /**
     * Runs on every onResume, so labels reflect changes made on screens opened from here.
     */
    internal fun refresh() {
        if (UserData.isLogin()) {
            findViewById<TextView>(R.id.logoutView).text = getString(R.string.exitLogin)
        } else {
            findViewById<TextView>(R.id.logoutView).text = getString(R.string.action_sign_in)
        }
        findViewById<ListItem>(R.id.openTs).switchView.isChecked = Util.isPermissionOpen(this)
        findViewById<ListItem>(R.id.clearButton).setEndTitle(DataCleanManager.getTotalCacheSize(this))
        val config = Config.getInt("SHOW_SMALL_VIDEO", 0)
        findViewById<ListItem>(R.id.exitVideo).switchView.isChecked = config == 0 || config == 1

        // When loginPasswdState is null no request is made and the password row keeps its previous
        // text; on error only a network toast is shown and isSetPwd is left unchanged.
        FIMManager.getInstance().loginPasswdState?.subscribe(object : Observer<HttpData<Int>> {
            override fun onError(e: Throwable?) {
                ToastUtil.toastShortMessage(getString(R.string.netError))
            }

            override fun onNext(t: HttpData<Int>?) {
                // A null reply or any isset other than 1 counts as not set, which also retitles
                // the row to prompt setting a password.
                if (t != null && t.isset == 1) {
                    findViewById<ListItem>(R.id.accountSefy).setEndTitle(getString(R.string.alreadySetting))
                    isSetPwd = true
                } else {
                    findViewById<ListItem>(R.id.accountSefy).setEndTitle(getString(R.string.noneSetting))
                    findViewById<ListItem>(R.id.accountSefy).setTitle(getString(R.string.setLoginPass))
                }
            }

            override fun onCompleted() {

            }

        })
    }
    companion object {
        fun start(context: Context?) {
            // A null context starts nothing.
            context?.run {
                startActivity(Intent(context, SettingActivity::class.java))
            }
        }
    }
}
