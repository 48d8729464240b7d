package com.velvera.live.main.mine

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.velvera.base.util.Config as AppConfig
import com.velvera.base.util.Global
import com.velvera.live.R
import com.velvera.live.entity.User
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
@Config(application = android.app.Application::class)
class SettingsTest {

    @Test
    fun settings_versionCacheAboutPasswordAndLogout() {
        Mine.login()
        File(Global.cacheFileDir, "cover.jpg").writeBytes(ByteArray(1536))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(AppConfig.getVersionName(), settings.findViewById<TextView>(R.id.tvVersion).text.toString())
        val cache = settings.findViewById<TextView>(R.id.tvCache)
        StandIn.until { cache.text.isNotEmpty() }
        assertFalse(cache.text.startsWith("0"))
        settings.findViewById<View>(R.id.buttonClearCache).performClick()
        StandIn.until { cache.text.startsWith("0") }

        settings.findViewById<View>(R.id.buttonAbout).performClick()
        assertEquals(AboutActivity::class.java.name, Mine.next(settings))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals(AppConfig.getVersionName(), about.findViewById<TextView>(R.id.tvVersion).text.toString())
        settings.findViewById<View>(R.id.buttonPwd).performClick()
        assertEquals(SmsCodeActivity::class.java.name, Mine.next(settings))

        settings.findViewById<View>(R.id.buttonExit).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.until { settings.isFinishing }
        assertFalse(User.isLogin())
    }
}
