package com.solrenor.im

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrenor.lib.FUIKit
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.fim.FIMTransport
import com.solrenor.lib.utils.Global
import com.velvera.net.StandIn
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/**
 * The IM screens against the stand-in: user A logged in in the app, the others (B first) talking
 * to the server from their own devices.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ImScreens {

    protected val backend = StandIn.backend
    protected var a = 0L
    protected var b = 0L

    @Before
    fun logIn() {
        drain()
        StandIn.connect()
        a = user("alice")
        b = user("bob")
        var ok = false
        FUIKit.login("86", backend.store.users[a]!!.phone, Global.md5("pw"), 1, object : FUIKitCallBack<Any> {
            override fun onSuccess(obj: Any?) { ok = true }
            override fun onError(module: String?, errCode: Int, errMsg: String?) {}
        })
        until { ok && IMApp.conversation.value != null && IMApp.chatRooms.value != null }
    }

    @After
    fun logOut() {
        IMApp.logout()
        drain()
    }

    /** Lets the background work that is under way post its results. */
    private fun drain() {
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A new user, logged in on its own device. */
    protected fun user(name: String): Long {
        val u = synchronized(backend.store) {
            backend.store.newUser("86", "139" + (10000000 + backend.store.users.size), name).apply { password = Global.md5("pw") }
        }
        call(u.uid, "IMUser.passwdLogin", "uno" to u.phone, "loginpasswd" to u.password)
        call(u.uid, "FIM.login")
        return u.uid
    }

    /** A request from the user's device (A's is the app's). */
    protected fun call(uid: Long, method: String, vararg param: Pair<String, Any>): JsonObject {
        val body = JsonObject().apply {
            addProperty("deviceid", if (uid == a) FUIKit.getUniqueId() else "device-$uid")
            addProperty("uid", uid)
            addProperty("method", method)
            add("param", JsonObject().apply {
                param.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
            })
        }
        return JsonParser.parseString(FIMTransport.post(body.toString())).asJsonObject
    }

    protected fun friends(x: Long, y: Long) {
        call(x, "FIM.applyFriend", "fuid" to y, "reason" to "hi")
        call(y, "FIM.agreeFriend", "fuid" to x)
    }

    /** What the user's device was sent, as text. */
    protected fun received(uid: Long) = call(uid, "FIM.poll", "after" to 0).toString()

    protected fun until(condition: () -> Boolean) = StandIn.until(condition)

    protected fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** Lets the views lay out. */
    protected fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Picks the item of the list dialog on screen. */
    protected fun pick(item: String) = ShadowAlertDialog.getLatestAlertDialog().let { d ->
        shadowOf(d).clickOnItem((0 until d.listView.count).first { d.listView.getItemAtPosition(it) == item })
    }

    protected fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
