package com.velvera.app

import com.solrenor.im.IMApp
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.dao.SDKManager
import com.velvera.live.main.MaintainActivity
import com.velvera.net.retrofit.RetrofitManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicReference

/** The manifest's APP, as Android starts it. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun backend() { Screens.backend() }
    }

    @After
    fun close() = Screens.closeAll()

    @Test
    fun appStart() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is APP)
        // the crash hook is the last step: every step before it ran
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() is APP.CrashHandler)
        assertEquals(Screens.backend().url(), RetrofitManager.HOST)
        assertEquals("801", FUIKit.getChannel())
        assertSame(app, SDKManager.app)
        GlobalViewModel.serverConfig.value = null
        GlobalViewModel.requestServerConfig()
        Screens.until { GlobalViewModel.serverConfig.value != null }

        val visible = IMApp.activityAmount
        val screen = Robolectric.buildActivity(MaintainActivity::class.java).setup()
        assertEquals(visible + 1, IMApp.activityAmount)
        screen.pause().stop()
        assertEquals(visible, IMApp.activityAmount)
        // back to a screen other than Home: the IM client is told the app is in the foreground
        screen.start()
        assertEquals(0, FIMManager::class.java.getDeclaredField("background").apply { isAccessible = true }.get(FIMManager.getInstance()))

        val logged = Screens.onServer { it.actions.size }
        val installed = Thread.getDefaultUncaughtExceptionHandler()
        val passedOn = AtomicReference<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> passedOn.set(e) }
        val crash = RuntimeException("crash")
        APP.CrashHandler().uncaughtException(Thread.currentThread(), crash)
        Screens.until { Screens.onServer { s -> s.actions.drop(logged).any { it["type"] == 21 } } }
        // the crash goes on to the handler that was there before, which ends the process
        assertSame(crash, passedOn.get())
        Thread.setDefaultUncaughtExceptionHandler(installed)
    }
}
