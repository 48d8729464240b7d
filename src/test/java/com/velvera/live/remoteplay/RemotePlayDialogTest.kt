/*
 * Shows RemotePlayDialog on a bare AppCompatActivity and checks the device search, the empty and
 * retry views, casting to one device, and the help sheet. Devices are registered on the Lelink SDK
 * and ClingManager singletons before the dialog searches. tearDown unregisters both devices so
 * none carries over into the next test. The main looper only moves when idle runs, so timed steps
 * such as the status change 10 seconds into the search happen only inside idle(10).
 */
package com.velvera.live.remoteplay

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chat.cling.ClingManager
import com.chat.cling.bean.DeviceInfo
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.velvera.live.R
import com.velvera.live.dao.SDKManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RemotePlayDialogTest {
    private val url = "http://127.0.0.1/live/7.m3u8"
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val tv = LelinkServiceInfo("Living room", "127.0.0.1")
    private val box = DeviceInfo("Bedroom", "127.0.0.1")

    @After
    fun tearDown() {
        controller.destroy()
        LelinkSourceSDK.getInstance().unregisterDevice(tv)
        ClingManager.getInstance().unregisterDevice(box)
    }

    /**
     * Runs main-looper tasks that fall due within the given seconds; with 0 it runs only those
     * already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun dialogView(): View? =
        (activity.supportFragmentManager.findFragmentByTag("RemotePlayDialog") as RemotePlayDialog?)?.view

    /**
     * Measures the list and lays it out at 600 by 800 so that view holders exist for visible
     * positions; the position asked for must fall within that area.
     */
    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 600, 800)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listsLelinkAndDlnaDevices_tappingOnePushesTheStream() {
        LelinkSourceSDK.getInstance().registerDevice(tv)
        ClingManager.getInstance().registerDevice(box)
        SDKManager.initSdk(activity)
        RemotePlayDialog.show(activity, url)
        idle()
        val view = dialogView()!!
        val status = view.findViewById<TextView>(R.id.tvStatus)
        assertEquals(activity.getString(R.string.searchDevice), status.text)
        val rv = view.findViewById<RecyclerView>(R.id.rvDevice)
        // One Lelink device and one DLNA device give two rows.
        assertEquals(2, rv.adapter!!.itemCount)

        idle(10)
        assertEquals(activity.getString(R.string.chooseDevicePlayRemote), status.text)
        assertEquals(View.GONE, view.findViewById<View>(R.id.emptyView).visibility)
        // Row order is not assumed; the Living room row is picked out of the first two rows by its
        // text.
        val row = (0..1).map { rv.row(it) }.first { (it as TextView).text == "Living room" }
        row.performClick()
        idle()
        // Only the tapped Lelink device receives the url, and the dialog is then gone.
        assertEquals(listOf(url), tv.pushedUrls)
        assertTrue(box.pushedUrls.isEmpty())
        assertNull(dialogView())
    }

    @Test
    fun emptySearchShowsRetry_retryFindsNewDevice() {
        RemotePlayDialog.show(activity, url)
        // Ten seconds with no device registered leaves the empty view showing.
        idle(10)
        val view = dialogView()!!
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.emptyView).visibility)

        // A device registered before retry shows up after one idle.
        ClingManager.getInstance().registerDevice(box)
        view.findViewById<View>(R.id.retryButton).performClick()
        idle()
        assertEquals(1, view.findViewById<RecyclerView>(R.id.rvDevice).adapter!!.itemCount)
        assertEquals(View.GONE, view.findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun helpOpensSheetThatCloses() {
        RemotePlayDialog.show(activity, url)
        idle()
        dialogView()!!.findViewById<View>(R.id.tvHelp).performClick()
        idle()
        // The help sheet is a fragment tagged RemoteHelpActivity, and tapping imgClose removes it.
        val help = activity.supportFragmentManager.findFragmentByTag("RemoteHelpActivity") as RemoteHelpActivity
        help.requireView().findViewById<View>(R.id.imgClose).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("RemoteHelpActivity"))
    }
}
