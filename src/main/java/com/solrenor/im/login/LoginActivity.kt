/*
 * Hosts LoginFragment as a dialog and finishes once that fragment's view is destroyed, so the
 * activity lasts as long as the sheet. While alive, it listens on EventBus for a successful IM
 * login. It then stores the user id and the saved fast key as the app's login info and fetches
 * user info. In a relogin where no login happened, onDestroy starts IMApp.login.
 */
package com.solrenor.im.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.solrenor.im.IMApp
import com.solrenor.lib.FUIKit
import com.solrenor.lib.data.UserData
import com.solrenor.lib.event.IMLoginEvent
import com.solrenor.lib.utils.Config
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.User
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows the login sheet (LoginFragment) over the current screen and closes with it. An IM login
 * is also the app's login: its session key is the app's token.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        private const val RELOGIN = "relogin"

        /**
         * relogin after a logout: closing the sheet without logging in goes back to the guest
         * session.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context?, relogin: Boolean = false) {
            val ctx = context ?: return
            val intent = Intent(ctx, LoginActivity::class.java).putExtra(RELOGIN, relogin)
            // Starting an activity from a non-activity context needs a new task.
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        // Ties the activity's end to the sheet's: once LoginFragment's view is gone, the activity
        // finishes.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
                if (f is LoginFragment) finish()
            }
        }, false)
        // After recreation the fragment manager restores the sheet itself, so it is shown only on
        // a first create.
        if (savedInstanceState == null) LoginFragment().show(supportFragmentManager, LoginFragment::class.qualifiedName)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (intent.getBooleanExtra(RELOGIN, false) && !UserData.isLogin()) IMApp.login(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIMLoginEvent(event: IMLoginEvent) {
        val user = event.user ?: return
        // Only result 1 counts as a successful login; other results, and a null user, are ignored.
        if (event.result != 1) return
        User.loginInfo = LoginInfo().apply {
            id = user.uid
            // The token is the fast key saved in Config, or empty if none was saved.
            token = Config.getString(FUIKit.KEY_FAST_KEY, "")
        }
        GlobalViewModel.getUserInfo()
    }
}
