/*
 * Tests Home against the backend that Screens sets up once for the class. It covers the tab set
 * and its dialogs, the chat badge, edit mode, the guest heartbeat, an expired login and back
 * handling. It also checks that a goal in a followed match starts the floating service, and that
 * tabs are rebuilt from a new server config, including hidden live, a forced jump and an app icon
 * switch. home() is the common entry, and tests that change server data put it back in finally.
 */
package com.velvera.app

import android.content.ComponentName
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solrenor.im.IMApp
import com.solrenor.im.login.LoginActivity
import com.solrenor.lib.event.MessageEdit
import com.solrenor.lib.FUIKit
import com.solrenor.lib.FUIKitCallBack
import com.solrenor.lib.data.UserData
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.common.DomainDialog
import com.velvera.live.common.UpdateDialog
import com.velvera.live.common.WelfareDialog
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.User
import com.velvera.live.event.LoginFreeLanEvent
import com.velvera.live.main.HomeActivity
import com.velvera.live.main.chat.ChatFriendFragment
import com.velvera.live.main.schedule.match.MessageFloatingService
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class HomeShellTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Screens.backend() }
    }

    @After
    fun close() = Screens.closeAll()

    /**
     * Clears the shared config before opening Home, then waits until tabs exist; the third test
     * calls it twice, the second time after the server config has changed.
     */
    private fun home(): Pair<HomeActivity, TabLayout> {
        GlobalViewModel.serverConfig.value = null
        val home = Screens.open(HomeActivity::class.java)
        val tabs = home.findViewById<TabLayout>(R.id.tabLayout)
        Screens.until { tabs.tabCount > 0 }
        return home to tabs
    }

    /**
     * Tab 2 is the chat tab, whose custom view holds the unread badge.
     */
    private fun unread(tabs: TabLayout) = tabs.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tvUnread).text.toString()

    @Test
    fun homeShell() {
        val (home, tabs) = home()
        assertEquals(listOf(R.string.information, R.string.statusTabSchedule, R.string.home, R.string.mine).map { home.getString(it) },
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvTitle).text.toString() })
        assertTrue((home.findViewById<ViewPager>(R.id.viewPager).adapter as HomeActivity.Adapter).fragments!![2] is ChatFriendFragment)
        shadowOf(Looper.getMainLooper()).idle()
        val dialogs = home.supportFragmentManager.fragments.map { it.javaClass.name }
        assertTrue(dialogs.containsAll(listOf(WelfareDialog::class.java.name, DomainDialog::class.java.name)))
        tabs.getTabAt(1)!!.select()
        assertEquals(1, GlobalViewModel.mainTab.value)
        // An unread count of 120 is capped in the badge text.
        IMApp.unreadCount.value = 120
        assertEquals("99+", unread(tabs))
        // Entering edit mode shows the edit bar and hides the tab bar.
        EventBus.getDefault().post(MessageEdit.getInstance(true))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.lvEditMessage).visibility)
        assertEquals(View.GONE, tabs.visibility)

        Screens.until { User.guestId != null }
        // Posted sticky, so a subscriber that registers after the post still gets it; the server
        // must then log a heartbeat for the guest id.
        EventBus.getDefault().postSticky(LoginFreeLanEvent())
        Screens.until { Screens.onServer { s -> s.actions.any { it["type"] == "heartbeat" && it["userId"] == "${User.guestId}" } } }

        // An id with an expired token is expected to make the user info request log the user out
        // and start LoginActivity.
        User.loginInfo = LoginInfo().apply { id = 1; token = "expired" }
        GlobalViewModel.getUserInfo()
        Screens.until { !User.isLogin() }
        assertTrue(Screens.started(home).any { it.component!!.className == LoginActivity::class.java.name })

        // The first back press leaves Home open; only the second one finishes it.
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun goalInFollowedMatchShowsFloatingWindow() {
        home()
        ShadowSettings.setCanDrawOverlays(true)
        val demo = Screens.onServer { it.byPhone("86", "13800138000") }
        FUIKit.login("86", demo.phone, demo.password, 1, object : FUIKitCallBack<Any> {
            override fun onSuccess(obj: Any?) {}
            override fun onError(module: String?, errCode: Int, errMsg: String?) {}
        })
        Screens.until { UserData.isLogin() && IMApp.chatRooms.value != null }
        // m2's first goal (18') three seconds from now
        val kickOff = Screens.onServer { s ->
            demo.focusMatches.add("m2")
            // Setting matchTime to now minus 1077 seconds puts the 18th minute 3 seconds ahead:
            // for now = 100000 s it is 98923, and 98923 + 1080 = 100003. kickOff keeps what put
            // returns, which the finally block writes back.
            s.matches.first { it["id"] == "m2" }.put("matchTime", System.currentTimeMillis() / 1000 - 18 * 60 + 3)
        }
        try {
            val app = shadowOf(RuntimeEnvironment.getApplication())
            Screens.until { app.peekNextStartedService() != null }
            val service = app.nextStartedService
            assertEquals(MessageFloatingService::class.java.name, service.component!!.className)
            // The service's data extra carries the match with the away side's score at 1.
            assertTrue(service.getStringExtra("data")!!.contains("\"awayScore\":\"1\""))
        } finally {
            Screens.onServer { s -> demo.focusMatches.remove("m2"); s.matches.first { it["id"] == "m2" }["matchTime"] = kickOff }
            IMApp.logout()
        }
    }

    @Test
    fun unreadBadgeFollowsRebuiltTabs_hiddenLiveThreeTabs_forcedJump_iconSwitch() {
        val (home, tabs) = home()
        val before = tabs.getTabAt(2)!!.customView
        GlobalViewModel.requestServerConfig()
        // The tab counts as rebuilt once its custom view is a new object rather than the one saved
        // before.
        Screens.until { tabs.getTabAt(2)?.customView.let { it != null && it !== before } }
        // the pager shows the rebuilt pages, not the earlier ones
        val pages = (home.findViewById<ViewPager>(R.id.viewPager).adapter as HomeActivity.Adapter).fragments!!
        Screens.until { pages[0].view?.isShown == true }
        // Setting unread after the rebuild checks the badge on the new tab view, not the replaced
        // one.
        IMApp.unreadCount.value = 3
        assertEquals("3", unread(tabs))

        Screens.onServer { it.config["hide_live"] = 1; it.config["live_jump_url"] = "h5/download"; it.config["appicon"] = 3 }
        try {
            val (hidden, three) = home()
            // With hide_live on, Home shows three tabs instead of four.
            assertEquals(3, three.tabCount)
            shadowOf(Looper.getMainLooper()).idle()
            // The jump url is the backend url plus live_jump_url, offered as a forced update.
            assertTrue(hidden.supportFragmentManager.fragments.filterIsInstance<UpdateDialog>()
                .any { it.requireArguments().getString("url") == Screens.backend().url() + "h5/download" && it.requireArguments().getBoolean("isForceUpdate") })
            // Confirming the alert is expected to switch the launcher alias to Icon3 and turn
            // Icon1 off, matching appicon 3.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val state = { name: String -> hidden.packageManager.getComponentEnabledSetting(ComponentName(hidden, name)) }
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state("com.velvera.live.Icon3"))
            assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state("com.velvera.live.Icon1"))
        } finally {
            Screens.onServer { it.config["hide_live"] = 0; it.config["live_jump_url"] = ""; it.config["appicon"] = 0 }
        }
    }
}
