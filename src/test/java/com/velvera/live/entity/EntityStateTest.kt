/*
 * Checks entity logic that rests on process-wide state: the User session and its stored phone, ads
 * and live hiding from ServerConfig against the stored play time, follow-button text from
 * GlobalViewModel.starAnchor, and MonthToday from the server clock. The session test ends with
 * exit() and the clock test restores the server time, so later tests start from a logged-out
 * session and the normal date.
 */
package com.velvera.live.entity

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.solrenor.lib.utils.TimeUtil
import com.velvera.base.util.Config
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.entity.IMAnchor.Companion.isFocus
import com.velvera.live.event.LoginEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.Config(application = android.app.Application::class)
class EntityStateTest {
    /**
     * Set by the subscriber below; it shows that User.login() posts a LoginEvent.
     */
    private var loginAsked = false

    @Subscribe
    fun onLogin(e: LoginEvent) {
        loginAsked = true
    }

    @Test
    fun sessionFollowsLoginGuestAndExit() {
        // The test registers only around login(), so events from the later steps are not received.
        EventBus.getDefault().register(this)
        User.login()
        EventBus.getDefault().unregister(this)
        assertTrue(loginAsked)
        // A login info carrying only an identifier is a guest: not logged in, uid equal to the
        // identifier, check type 1.
        User.loginInfo = LoginInfo().apply { identifier = "g-7" }
        assertFalse(User.isLogin())
        assertEquals("g-7", User.getUid())
        assertEquals(1, User.getCheckType())
        // With an id and a token the session counts as logged in, the uid is the id as text, and
        // the check type is 2. Setting userInfo also stores its phone in Config.
        User.loginInfo = LoginInfo().apply { id = 42; token = "t" }
        User.userInfo = UserInfo().apply { phone = "13800000000" }
        assertTrue(User.isLogin())
        assertEquals("42", User.getUid())
        assertEquals(2, User.getCheckType())
        assertEquals("13800000000", Config.getString("phone", ""))
        // exit() clears userInfo and the stored phone. Reading "" with an "x" default shows the
        // key was written as an empty string, not removed.
        User.exit()
        assertFalse(User.isLogin())
        assertNull(User.userInfo)
        assertEquals("", Config.getString("phone", "x"))
    }

    @Test
    fun adsWaitForPlayTime_liveHidesUntilReopened_maintenanceFromServer() {
        val config = Gson().fromJson("""{"delay_show_ads":60,"hide_live":1,"is_maintain":1}""", ServerConfig::class.java)
        assertEquals(1, config.isMaintain)
        // Ads show only once PLAY_TIME reaches delay_show_ads: 30 of 60 is too early, and 60 is
        // enough.
        Config.putInt("PLAY_TIME", 30)
        assertFalse(config.showAds())
        Config.putInt("PLAY_TIME", 60)
        assertTrue(config.showAds())
        // hide_live 1 hides all lives and 2 does not.
        assertTrue(config.hideAllLive())
        assertFalse(ServerConfig().apply { hideLive = 2 }.hideAllLive())
        // The same config now answers false, so a true answer from hideAllLive() changes its state
        // for the next call.
        assertFalse(config.hideAllLive())
    }

    @Test
    fun followButtonsAndLiveStatusOfAnchors() {
        val context = RuntimeEnvironment.getApplication()
        val button = TextView(context)
        // Followed anchor ids come from starAnchor. isAnchorStar is reached inside the Anchor
        // scope, hence with(Anchor).
        GlobalViewModel.starAnchor.value = listOf("7")
        with(Anchor) {
            button.isAnchorStar("7")
            assertEquals(context.getString(R.string.unsubscribe), button.text)
            button.isAnchorStar("8")
            assertEquals(context.getString(R.string.subscribe), button.text)
        }
        button.isFocus(true)
        assertEquals(context.getString(R.string.unsubscribe), button.text)
        val other = View(context)
        // On a View that is not a TextView, isFocus leaves the background unset.
        other.isFocus(true)
        assertNull(other.background)
        // A room_id of "0" is read as a null roomId, and live_status alone does not make the
        // anchor live.
        val anchor = Gson().fromJson("""{"room_id":"0","live_status":1,"push_status":0}""", Anchor::class.java)
        assertNull(anchor.roomId)
        assertFalse(anchor.living())
        anchor.pushStatus = 1
        assertTrue(anchor.living())
        // An IMAnchor is not live from liveStatus alone.
        assertFalse(IMAnchor().apply { liveStatus = 1 }.living())
    }

    @Test
    fun todayComesFromTheServerClock() {
        // The server time is set far from the device clock, so MonthToday must follow the server
        // clock. Months are zero-based, so JANUARY is Month(2031, 0).
        val server = Calendar.getInstance().apply { set(2031, Calendar.JANUARY, 15, 12, 0) }
        TimeUtil.setServerTime(server.timeInMillis)
        val today = MonthToday()
        assertEquals(Month(2031, 0), today.month)
        assertEquals(15, today.day)
        // Hands the server time back to the device clock so later tests see the normal date.
        TimeUtil.setServerTime(System.currentTimeMillis())
    }
}
