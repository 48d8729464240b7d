package com.velvera.live.common

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.velvera.live.R
import com.velvera.live.main.mine.Mine
import com.velvera.live.widget.LineCentreProView
import com.velvera.net.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateDialogTest {
    /**
     * The controller is kept as a field so tearDown can destroy the activity and the rotation test
     * can recreate it.
     */
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    private val backend = StandIn.backend

    @After
    fun tearDown() {
        controller.destroy()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun show(url: String, force: Boolean): UpdateDialog {
        UpdateDialog.show(activity, url, "Faster schedule", isForceUpdate = force, systemVersion = "1.7.0")
        idle()
        // single() fails if more than one UpdateDialog is attached, so each test must show exactly
        // one.
        return activity.supportFragmentManager.fragments.filterIsInstance<UpdateDialog>().single()
    }

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun nonApkLinkOpensTheBrowser() {
        val url = backend.url() + "h5/download"
        // The apk check is not met by this link, so the positive button hands the url to an
        // ACTION_VIEW intent unchanged.
        show(url, false).requireView().findViewById<View>(R.id.tvPositive).performClick()
        val intent = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun apkLinkDownloadsWithProgressThenInstalls() {
        StandIn.connect()
        val dialog = show(backend.url() + "files/velvera-1.7.0.apk", false)
        val view = dialog.requireView()
        view.findViewById<View>(R.id.tvPositive).performClick()
        val progress = view.findViewById<LineCentreProView>(R.id.downProgress)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.canfirmLayout).visibility)
        // While downloading, the dialog hides its buttons and is not cancelable, so it cannot be
        // closed partway through.
        assertFalse(dialog.isCancelable)

        var install: Intent? = null
        // Polls until some activity is started and keeps that intent, which is expected to be the
        // package installer.
        StandIn.until { nextStarted()?.also { install = it } != null }
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // A zero tolerance means the bar must end at exactly 1.0 once the file is complete.
        assertEquals(1.0, progress.progress, 0.0)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.canfirmLayout).visibility)
    }

    @Test
    fun failedDownloadShowsItsErrorAndTheButtonsAgain() {
        Mine.connect()
        val view = show(backend.url() + "download/velvera-1.7.0.apk", false).requireView()
        view.findViewById<View>(R.id.tvPositive).performClick()
        StandIn.until { view.findViewById<View>(R.id.canfirmLayout).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.tvNegative).visibility)
        // Both buttons come back after the failure, so the user can retry or close.
        assertEquals(activity.getString(R.string.netError), Mine.toast())
    }

    @Test
    fun downloadEndingAfterRotationShowsItsError() {
        Mine.connect()
        show(backend.url() + "download/velvera-1.7.0.apk", false).requireView().findViewById<View>(R.id.tvPositive).performClick()
        // Recreating the activity while the download runs checks that its failure still reaches
        // the user as a toast after the old view is gone.
        controller.recreate()
        StandIn.until { Mine.toast() == activity.getString(R.string.netError) }
    }

    @Test
    fun forceUpdateCannotBeClosed() {
        val dialog = show(backend.url() + "files/velvera-1.7.0.apk", true)
        // A forced update swaps in its own title and hides the negative button.
        assertEquals(activity.getString(R.string.updateTip), dialog.requireView().findViewById<android.widget.TextView>(R.id.tvTitle).text)
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.tvNegative).visibility)
        // The back press goes to the dialog window itself. Idling lets any dismissal run before
        // isShowing is checked.
        dialog.dialog!!.onBackPressed()
        idle()
        assertTrue(dialog.dialog!!.isShowing)
    }
}
