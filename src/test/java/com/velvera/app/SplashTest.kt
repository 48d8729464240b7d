/*
 * Checks the splash screen for a first run and for a returning user. On a first run the Start
 * button opens the consent dialog; accepting it starts a five-second countdown that ends in Home
 * and stores ALLOW_PERMISSION. Declining closes the splash without starting anything. With
 * ALLOW_PERMISSION set, the splash shows its loading view, its image opens the configured
 * start_up_url, and skip goes to Home.
 */
package com.velvera.app

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elrinex.livetv.MainActivity
import com.elrinex.livetv.PermissionDialog
import com.velvera.base.util.Config
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.main.HomeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Screens.backend() }
    }

    @After
    fun close() = Screens.closeAll()

    private fun splash() = Screens.open(MainActivity::class.java)

    /**
     * The idle lets the dialog's fragment transaction commit, so that single() finds exactly one
     * PermissionDialog before the chosen button is clicked.
     */
    private fun consent(splash: MainActivity, button: Int) {
        splash.findViewById<View>(R.id.startMain).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        splash.supportFragmentManager.fragments.filterIsInstance<PermissionDialog>().single()
            .requireView().findViewById<View>(button).performClick()
    }

    @Test
    fun firstRunConsentThenCountdownToHome() {
        val splash = splash()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.launchStart).visibility)
        consent(splash, R.id.tvPositive)
        // The first label is read at once and each later one after a further 1000 ms, which gives
        // "5s" down to "1s".
        val labels = (1..5).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(if (it == 1) 0 else 1000))
            splash.findViewById<TextView>(R.id.tvSkip).text.toString()
        }
        assertEquals(listOf("5s", "4s", "3s", "2s", "1s"), labels)
        // The sixth second ends the countdown: the splash finishes, starts one Home, and has
        // stored the consent under ALLOW_PERMISSION.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(splash.isFinishing)
        assertEquals(HomeActivity::class.java.name, Screens.started(splash).single().component!!.className)
        assertTrue(Config.getBoolean("ALLOW_PERMISSION", false))
    }

    @Test
    fun declineCloses_returningUserSplashLinkAndSkip() {
        val first = splash()
        consent(first, R.id.tvNegative)
        assertTrue(first.isFinishing)
        // Declining both finishes the splash and starts no activity.
        assertTrue(Screens.started(first).isEmpty())

        // With ALLOW_PERMISSION already true, the next splash shows launchLoad rather than
        // launchStart.
        Config.putBoolean("ALLOW_PERMISSION", true)
        GlobalViewModel.serverConfig.value = null
        val splash = splash()
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.launchLoad).visibility)
        // The test waits for the config, because the splash image's link comes from it.
        Screens.until { GlobalViewModel.serverConfig.value != null }
        splash.findViewById<View>(R.id.ivSplash).performClick()
        // The expected data string is the backend url followed by the store's start_up_url value.
        val link = Screens.backend().url() + Screens.onServer { it.config["start_up_url"] }
        assertEquals(link, shadowOf(splash).nextStartedActivity.dataString)
        // Skip starts Home directly, without waiting for the countdown.
        splash.findViewById<View>(R.id.tvSkip).performClick()
        assertEquals(HomeActivity::class.java.name, Screens.started(splash).single().component!!.className)
    }
}
