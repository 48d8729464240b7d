/*
 * Checks ScreenPlayDialog and ScreenPlayService against one DLNA device registered on
 * ClingManager. The service's browse state and its devices value are shared by the dialog and the
 * network callback, so tearDown stops browsing and unregisters the device. The second test shows
 * that a network coming back refills the list only while browsing is on.
 */
package com.velvera.live.remoteplay

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chat.cling.ClingManager
import com.chat.cling.bean.DeviceInfo
import com.velvera.live.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ScreenPlayDialogTest {
    private val url = "http://127.0.0.1/live/9.m3u8"
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val box = DeviceInfo("Bedroom", "127.0.0.1")

    @After
    fun tearDown() {
        controller.destroy()
        ScreenPlayService.stopBrowse()
        ClingManager.getInstance().unregisterDevice(box)
    }

    /**
     * Runs every main-looper task that is already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun listsDlnaDevices_tappingOnePushesTheStream() {
        ClingManager.getInstance().registerDevice(box)
        ScreenPlayDialog.show(activity, url)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("ScreenPlayDialog") as ScreenPlayDialog
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rvDevice)
        assertEquals(1, rv.adapter!!.itemCount)
        // Measure and layout make the RecyclerView create the row's holder so it can be tapped.
        rv.measure(0, 0)
        rv.layout(0, 0, 600, 800)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals(listOf(url), box.pushedUrls)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ScreenPlayDialog"))
    }

    @Test
    fun networkLossClearsDevices_returnSearchesAgainWhileBrowsing() {
        ClingManager.getInstance().registerDevice(box)
        ScreenPlayService.startBrowse()
        idle()
        assertEquals(listOf(box), ScreenPlayService.devices.value)

        val callback = ScreenPlayNetworkCallback()
        // Losing the network empties the device list at once, with no idle needed.
        callback.onLost(ShadowNetwork.newInstance(1))
        assertEquals(emptyList<DeviceInfo>(), ScreenPlayService.devices.value)

        callback.onAvailable(ShadowNetwork.newInstance(1))
        idle()
        assertEquals(listOf(box), ScreenPlayService.devices.value)

        // After stopBrowse, losing and regaining the network leaves the list empty.
        ScreenPlayService.stopBrowse()
        callback.onLost(ShadowNetwork.newInstance(1))
        callback.onAvailable(ShadowNetwork.newInstance(1))
        idle()
        assertEquals(emptyList<DeviceInfo>(), ScreenPlayService.devices.value)
    }
}
