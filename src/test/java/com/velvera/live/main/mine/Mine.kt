/*
 * Shared helpers for the mine and login tests, built on the StandIn backend and Robolectric
 * shadows. connect prepares the backend and the app context, and login signs the demo user in
 * through the real API calls. The other helpers read the latest toast, scroll a list to a row, and
 * take the next started activity.
 */
package com.velvera.live.main.mine

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.solrenor.lib.utils.Global
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.entity.User
import com.velvera.net.StandIn
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The demo user of the stand-in's seed, logged in as the phone login does. */
object Mine {
    const val PHONE = "13800138000"
    /**
     * Getters, so each access reads the current StandIn backend, even after a later connect. demo
     * fails with !! if the store has no user for PHONE.
     */
    val store get() = StandIn.backend.store
    val demo get() = store.byPhone("86", PHONE)!!

    /** utilcode keeps the first test's Application; its toasts need this test's. */
    fun connect() {
        // StandIn connects first, then utilcode is pointed at this test's Application.
        StandIn.connect()
        Utils.init(RuntimeEnvironment.getApplication())
    }

    fun login() {
        connect()
        // Logs in with the md5 of "123456" and takes the first result. userInfo runs afterwards
        // because it needs the token set here.
        User.loginInfo = StandIn.first(with(Model) { MineApi.api.login(PHONE, null, Global.md5("123456")).unwrap() })
        User.userInfo = StandIn.first(with(Model) { api.userInfo(User.token).unwrap() })
    }

    fun toast(): String? {
        // Idles the looper so posted toasts appear. When a toast has no text, the text is read
        // from its custom view's message TextView.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getTextOfLatestToast()?.toString()
            ?: ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /** The row once the list has scrolled to it and laid it out. */
    fun item(list: RecyclerView, position: Int): View {
        // Each poll scrolls again and advances 20 ms, until a holder exists for the position.
        StandIn.until {
            list.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun <T : View> row(list: RecyclerView, position: Int, id: Int): T = item(list, position).findViewById(id)

    /**
     * Robolectric's nextStartedActivity takes the intent off the queue. Each call returns the next
     * start, or null when none is left.
     */
    fun next(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
}
