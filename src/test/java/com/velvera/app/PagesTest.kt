/*
 * Checks that the links on the first-run consent sheet and on Home's welfare dialog lead to pages
 * the backend answers. Every clickable span in the consent text is clicked, and the url extra of
 * each started activity is fetched. Then Home opens with empty config, the welfare image is tapped
 * once the dialog shows, and the last started url is fetched.
 */
package com.velvera.app

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.elrinex.livetv.MainActivity
import com.elrinex.livetv.PermissionDialog
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.common.WelfareDialog
import com.velvera.live.main.HomeActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PagesTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Screens.backend() }
    }

    @After
    fun close() = Screens.closeAll()

    /**
     * Opens a real HTTP connection and returns only the status code; a null url throws here.
     */
    private fun status(url: String?) = (URL(url).openConnection() as HttpURLConnection).responseCode

    @Test
    fun consentSheetAndWelfareLinks_openPagesOfTheStandIn() {
        val splash = Screens.open(MainActivity::class.java)
        splash.findViewById<View>(R.id.startMain).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val text = splash.supportFragmentManager.fragments.filterIsInstance<PermissionDialog>().single()
            .requireView().findViewById<TextView>(R.id.tvContent)
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java).forEach { it.onClick(text) }
        // Exactly two activities must have been started by the spans, and both of their urls must
        // answer 200.
        assertEquals(listOf(200, 200), Screens.started(splash).map { status(it.getStringExtra("url")) })

        // Emptying the shared config keeps a value left by an earlier test out of Home's way.
        GlobalViewModel.serverConfig.value = null
        val home = Screens.open(HomeActivity::class.java)
        // until runs the main looper and its clock until Home has added the welfare dialog.
        Screens.until { home.supportFragmentManager.fragments.any { it is WelfareDialog } }
        home.supportFragmentManager.fragments.filterIsInstance<WelfareDialog>().single()
            .requireView().findViewById<View>(R.id.ivWelfare).performClick()
        assertEquals(200, status(Screens.started(home).last().getStringExtra("url")))
    }
}
