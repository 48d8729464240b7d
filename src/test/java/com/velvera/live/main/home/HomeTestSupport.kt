package com.velvera.live.main.home

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.User
import com.velvera.net.StandIn
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Logs the seeded demo user in with a fresh session of the stand-in. */
internal fun loginDemo() {
    val store = StandIn.backend.store
    val demo = store.byPhone("86", "13800138000")
    User.loginInfo = LoginInfo().apply { id = demo.uid; token = store.newSession(demo, null) }
}

/** Runs the main looper, with its clock moving (delayed posts run), until the condition holds. */
internal fun settle(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** Shows the fragment in a new activity. */
internal fun <F : Fragment> host(fragment: F): F {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    return fragment
}
