/*
 * Shows TipDialog.withdrawTip in a Robolectric FragmentActivity, then checks the fragment's texts,
 * its window width, and what its button does. The main looper is idled after showing the dialog
 * and after clicking the button, because the fragment is only found by its tag once those steps
 * have run.
 */
package com.velvera.live.common

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.velvera.live.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TipDialogTest {

    @Test
    fun withdrawTipShowsItsTextsAndTheButtonClosesAndCallsBack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Counts callback calls, so a callback that fires twice would fail the check below.
        var clicks = 0
        TipDialog.withdrawTip(activity, object : TipDialog.Callback {
            override fun onClickButton() {
                clicks++
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        // The lookup uses the qualified class name as the tag, so withdrawTip must add the dialog
        // under that tag or the cast fails on null.
        val dialog = activity.supportFragmentManager.findFragmentByTag(TipDialog::class.qualifiedName) as TipDialog
        val view = dialog.requireView()
        assertEquals(activity.getString(R.string.tip_title_withdraw), view.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(activity.getString(R.string.tip_content_withdraw), view.findViewById<TextView>(R.id.tvContent).text.toString())
        val margin = activity.resources.getDimensionPixelSize(R.dimen.dp48)
        // The expected width is the screen width less one dp48 margin on each side. For example, a
        // 480 px screen with a 72 px margin gives 336.
        assertEquals(activity.resources.displayMetrics.widthPixels - 2 * margin, dialog.dialog!!.window!!.attributes.width)

        view.findViewById<TextView>(R.id.tvButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, clicks)
        // A null here shows that the click dismissed the dialog as well as calling back.
        assertNull(activity.supportFragmentManager.findFragmentByTag(TipDialog::class.qualifiedName))
    }
}
