/*
 * A single Robolectric test of MineActivity and the setting screens as the demo user. It follows
 * each entry with Mine.next, then builds the target activity itself to act on it: feedback and
 * profile are submitted, and the new name must show on the still-open mine screen. The settings
 * part checks the version, the cache size before and after clearing, about, the password entry,
 * and logout through a confirm dialog.
 */
package com.velvera.live.main.mine

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velvera.base.util.Config as AppConfig
import com.velvera.base.util.Global
import com.velvera.live.R
import com.velvera.live.entity.User
import com.velvera.live.main.mine.feedback.FeedbackActivity
import com.velvera.live.main.mine.profile.ProfileActivity
import com.velvera.live.main.mine.shopmall.ShopMallActivity
import com.velvera.live.main.mine.setting.SettingActivity
import com.velvera.live.main.mine.setting.about.AboutActivity
import com.velvera.live.main.mine.setting.password.SmsCodeActivity
import com.velvera.net.StandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun mineAndSettings_headerFeedbackProfileVersionCacheAboutPasswordAndLogout() {
        Mine.login()
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // This header shows "ID:" without a space and the uid.
        assertEquals("ID:${Mine.demo.uid}", mine.findViewById<TextView>(R.id.tvId).text.toString())
        mine.findViewById<View>(R.id.wallet).performClick()
        assertEquals(ShopMallActivity::class.java.name, Mine.next(mine))
        mine.findViewById<View>(R.id.telService).performClick()
        assertEquals(FeedbackActivity::class.java.name, Mine.next(mine))
        // Robolectric does not launch started activities, so the feedback screen is built
        // directly. Submitting it finishes the activity.
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.etContent).setText("More basketball, please")
        feedback.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { feedback.isFinishing }
        mine.findViewById<View>(R.id.buttonLogin).performClick()
        assertEquals(ProfileActivity::class.java.name, Mine.next(mine))
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        profile.findViewById<EditText>(R.id.etName).setText("Demo")
        profile.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { profile.isFinishing }
        // The profile edit shows on the mine screen that stayed open.
        assertEquals("Demo", mine.findViewById<TextView>(R.id.tvName).text.toString())
        mine.findViewById<View>(R.id.setting).performClick()
        assertEquals(SettingActivity::class.java.name, Mine.next(mine))

        // Writes 1536 zero bytes into the cache dir so the cache size is not zero. Its label must
        // then not start with "0".
        File(Global.cacheFileDir, "cover.jpg").writeBytes(ByteArray(1536))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(AppConfig.getVersionName(), settings.findViewById<TextView>(R.id.tvVersion).text.toString())
        val cache = settings.findViewById<TextView>(R.id.tvCache)
        StandIn.until { cache.text.isNotEmpty() }
        assertFalse(cache.text.startsWith("0"))
        settings.findViewById<View>(R.id.buttonClearCache).performClick()
        // After clearing, the label starts with "0".
        StandIn.until { cache.text.startsWith("0") }

        settings.findViewById<View>(R.id.buttonAbout).performClick()
        assertEquals(AboutActivity::class.java.name, Mine.next(settings))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(AppConfig.getVersionName(), about.findViewById<TextView>(R.id.tvVersion).text.toString())
        settings.findViewById<View>(R.id.buttonPwd).performClick()
        assertEquals(SmsCodeActivity::class.java.name, Mine.next(settings))

        // Exit asks for confirmation. The positive button finishes the screen and ends the
        // session.
        settings.findViewById<View>(R.id.buttonExit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.until { settings.isFinishing }
        assertFalse(User.isLogin())
    }
}
