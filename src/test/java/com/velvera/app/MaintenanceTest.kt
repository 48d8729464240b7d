/*
 * Checks the maintenance and notice flow end to end against the backend from Screens.backend().
 * The store is set to withdrawal 1 and notice_open 3, and Home runs until it has asked for both
 * MaintainActivity and MainenAnnActivity; the flags are then set back to 0. The maintenance screen
 * is opened and its poll is called directly. It must finish and start a Home that stays open. The
 * notice screen must show the store's content, ignore back, and close only after its config poll.
 */
package com.velvera.app

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.velvera.live.R
import com.google.android.material.tabs.TabLayout
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.main.HomeActivity
import com.velvera.live.main.MainenAnnActivity
import com.velvera.live.main.MaintainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Screens.backend() }
    }

    @After
    fun close() = Screens.closeAll()

    @Test
    fun maintenancePollsBackToHomeThatStays_noticeHoldsWhileOpen() {
        // These app-wide values outlive a test, so they are emptied before Home opens and it does
        // not first see an earlier test's results.
        GlobalViewModel.serverConfig.value = null
        GlobalViewModel.isMaintain().value = null
        GlobalViewModel.isNotMaintain().value = null
        // onServer runs the block while holding the store's lock. This block sets both flags and
        // returns the notice content, which the notice screen must show later.
        val content = Screens.onServer { it.withdrawal = 1; it.notice["notice_open"] = 3; it.notice["content"] }
        val intents = mutableListOf<Intent>()
        // A MaintainActivity intent only counts if it carries the withdrawal extra 1; for the
        // notice class, the first intent with its class name counts.
        fun opened(cls: Class<*>) = intents.firstOrNull { it.component!!.className == cls.name && (cls != MaintainActivity::class.java || it.getIntExtra("withdrawal", 0) == 1) }
        try {
            val home = Screens.open(HomeActivity::class.java)
            // started() drains the shadow's queue, so each pass appends only the intents started
            // since the last pass.
            Screens.until { intents += Screens.started(home); opened(MaintainActivity::class.java) != null && opened(MainenAnnActivity::class.java) != null }
        } finally {
            // The finally block sets the flags back to 0 even if the wait fails, because every
            // test in the class shares the store.
            Screens.onServer { it.withdrawal = 0; it.notice["notice_open"] = 0 }
        }

        val maintain = Screens.open(MaintainActivity::class.java, opened(MaintainActivity::class.java))
        // The store now reports withdrawal 0, so this check should end maintenance: the screen
        // finishes and starts exactly one activity, Home.
        GlobalViewModel.maintain() // what its 30 s timer does
        Screens.until { maintain.isFinishing }
        val back = Screens.started(maintain).single()
        assertEquals(HomeActivity::class.java.name, back.component!!.className)
        val home = Screens.open(HomeActivity::class.java, back)
        Screens.until { home.findViewById<TabLayout>(R.id.tabLayout).tabCount > 0 }
        // A further second of looper time lets delayed work on Home run before checking that Home
        // has not closed itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(home.isFinishing)

        val notice = Screens.open(MainenAnnActivity::class.java, opened(MainenAnnActivity::class.java))
        assertEquals(content, notice.findViewById<TextView>(R.id.tvContent).text.toString())
        // The store already has notice_open 0, yet back alone leaves the notice open; only the
        // config poll below closes it.
        notice.onBackPressed()
        assertFalse(notice.isFinishing)
        notice.viewModel.getNoticeConfig() // what its 30 s timer does
        Screens.until { notice.isFinishing }
    }
}
