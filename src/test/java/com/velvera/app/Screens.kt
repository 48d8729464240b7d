package com.velvera.app

import android.app.Activity
import android.content.Intent
import com.solrenor.im.IMApp
import com.solrenor.lib.FIMManager
import com.velvera.net.StandIn
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The stand-in started before the Application, so APP picks its host up; screens opened and
 * closed again (app-wide state outlives a test); main-looper time runs.
 */
object Screens {
    private val opened = mutableListOf<ActivityController<*>>()

    fun backend() = StandIn.backend

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()

    /** Closes the screens, then the IM session Home opened, and listens again as at process start. */
    fun closeAll() {
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        IMApp.logout()
        FIMManager.getInstance().listen(true)
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    fun until(condition: () -> Boolean) = com.velvera.live.Screens.until(condition)

    /** The activities the activity has started so far (not the permission requests). */
    fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.filter { it.component != null }.toList()

    fun <T> onServer(read: (com.velvera.backend.Store) -> T): T = synchronized(StandIn.backend.store) { read(StandIn.backend.store) }
}
