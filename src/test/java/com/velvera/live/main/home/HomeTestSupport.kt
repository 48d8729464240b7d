package com.velvera.live.main.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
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
    val end = System.currentTimeMillis() + 30_000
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

/** A finger drag upwards over the view, from its middle to its top. */
internal fun swipeUp(view: View) {
    val t = SystemClock.uptimeMillis()
    val x = view.width / 2f
    listOf(MotionEvent.ACTION_DOWN to view.height / 2f, MotionEvent.ACTION_MOVE to view.height / 4f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)
        .forEachIndexed { i, (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y, 0)) }
}
