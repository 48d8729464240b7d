package com.velvera.live

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.velvera.backend.Store
import com.velvera.base.util.Config
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.ServerConfig
import com.velvera.live.entity.User
import com.velvera.net.StandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Screens of the app shown against the backend stand-in. */
object Screens {
    fun <F : Fragment> show(fragment: F): F {
        StandIn.connect()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** The demo user, logged in with a new session. */
    fun login(): Store.User {
        StandIn.connect()
        val user = StandIn.backend.store.byPhone("86", "13800138000")
        User.loginInfo = LoginInfo().apply {
            id = user.uid
            token = StandIn.backend.store.newSession(user, null)
        }
        return user
    }

    /** A loaded server config whose ads show or not. */
    fun ads(on: Boolean) {
        Config.putInt("PLAY_TIME", 0)
        GlobalViewModel.serverConfig.value = ServerConfig().apply { delayShowAds = if (on) 0 else 1 }
    }

    /** Runs the main looper, frames included, until the condition holds (30 s at most). */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    fun started(fragment: Fragment): Intent = shadowOf(fragment.requireActivity()).nextStartedActivity
}
