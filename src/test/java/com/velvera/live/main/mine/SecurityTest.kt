/*
 * A single Robolectric test of the security SettingActivity, run for a new store user so that
 * cancelling the account removes nobody else. The user gets both an IM session and an app session.
 * The test checks the account row and the logout label, then the video and notification switches,
 * privacy, cache clearing, account cancellation, the label after it, the web-app flag, and the
 * relogin intent.
 */
package com.velvera.live.main.mine

import android.app.AlertDialog
import android.content.DialogInterface
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.solrenor.im.login.LoginActivity
import com.solrenor.im.mine.LoginAccountActivity
import com.solrenor.im.mine.PrivacySettingActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.ui.list.ListItem
import com.solrenor.lib.utils.Global
import com.velvera.base.util.Config as AppConfig
import com.velvera.live.R
import com.velvera.live.entity.User
import com.velvera.live.main.mine.security.SecurityActivity
import com.velvera.live.main.mine.security.SettingActivity
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.solrenor.lib.http.api.Model as ImModel

@RunWith(RobolectricTestRunner::class)
class SecurityTest {

    @Test
    fun securityHub_passwordStatePermissionsPrivacyCacheCancellationWebVersionAndSignIn() {
        StandIn.connect()
        // Creates a user with a known md5 password. Both sessions log in as this user: the IM one
        // through a password login, the app one through a token from a new store session.
        val user = Mine.store.newUser("86", "13900000009", "Temp")
        user.password = Global.md5("secret")
        UserData.onLogin(StandIn.first(ImModel.passwdLogin("13900000009", Global.md5("secret"))))
        User.loginInfo = com.velvera.live.entity.LoginInfo().apply { token = Mine.store.newSession(user, null) }
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val hub = screen.get()
        val account = hub.findViewById<ListItem>(R.id.accountSefy)
        // Waits until the hub knows a password is set before the account row is tapped.
        StandIn.until { hub.isSetPwd }
        account.performClick()
        assertEquals(LoginAccountActivity::class.java.name, Mine.next(hub))
        assertEquals(hub.getString(R.string.exitLogin), hub.findViewById<TextView>(R.id.logoutView).text.toString())

        val video = hub.findViewById<ListItem>(R.id.exitVideo).switchView
        video.performClick()
        // SHOW_SMALL_VIDEO is stored as 1 when the switch ends checked and 2 when unchecked. The
        // default of 0 means it was never written.
        assertEquals(if (video.isChecked) 1 else 2, AppConfig.getInt("SHOW_SMALL_VIDEO", 0))
        hub.findViewById<ListItem>(R.id.openTs).switchView.performClick()
        // The notification switch opens the system's app notification settings.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(hub).nextStartedActivity.action)
        hub.findViewById<View>(R.id.privacy).performClick()
        assertEquals(PrivacySettingActivity::class.java.name, Mine.next(hub))
        // The positive button confirms clearing the cache, which ends with the cacheCLearSuccess
        // toast.
        hub.findViewById<View>(R.id.clearButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(hub.getString(R.string.cacheCLearSuccess), Mine.toast())

        hub.findViewById<View>(R.id.cancellation).performClick()
        assertEquals(SecurityActivity::class.java.name, Mine.next(hub))
        val cancel = Robolectric.buildActivity(SecurityActivity::class.java).setup().get()
        // Submitting deletes the user from the store and ends the app session.
        cancel.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { cancel.isFinishing }
        assertFalse(Mine.store.users.containsKey(user.uid))
        assertFalse(User.isLogin())
        // A pause and resume refresh the label, which now reads as sign in.
        screen.pause().resume()
        assertEquals(hub.getString(R.string.action_sign_in), hub.findViewById<TextView>(R.id.logoutView).text.toString())

        hub.findViewById<View>(R.id.webApp).performClick()
        assertTrue(AppConfig.getBoolean("WebAPP", false))
        // Logged out, the label opens the IM login screen with relogin set to true.
        hub.findViewById<View>(R.id.logoutView).performClick()
        val login = shadowOf(hub).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals(true, login.getBooleanExtra("relogin", false))
    }
}
