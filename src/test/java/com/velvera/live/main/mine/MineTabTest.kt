/*
 * A single Robolectric test of MMineFragment hosted in a bare FragmentActivity. It logs in both
 * the app user and the IM user and checks the header texts against the store's demo user. It then
 * taps each entry and checks the page that starts, and finally logs out and checks the guest
 * state. Several parts wait on async loads: the sign label, the server config that shows the
 * wallet, and the ad image.
 */
package com.velvera.live.main.mine

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.solrenor.im.chat.ChatActivity
import com.solrenor.im.login.LoginActivity
import com.solrenor.im.mine.UserSettingActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.utils.Global
import com.velvera.live.R
import com.velvera.live.Screens
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.User
import com.velvera.live.main.mine.security.SettingActivity
import com.velvera.live.main.mine.verify.AnchorActivity
import com.velvera.net.StandIn
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.solrenor.lib.http.api.Model as ImModel

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    @Test
    fun mineTab_headerLevelSignStatusAndEntries() {
        Mine.login()
        // Logs in the IM side with the same phone and hashed password, so the fragment sees both
        // sessions.
        UserData.onLogin(StandIn.first(ImModel.passwdLogin(Mine.PHONE, Global.md5("123456"))))
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MMineFragment()
        // commitNow creates the view synchronously, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        assertEquals(Mine.demo.nickname, text(R.id.nickName))
        // This header shows "ID: " with a space and the fid, not the uid.
        assertEquals("ID: ${Mine.demo.fid}", text(R.id.fidText))
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.setting).visibility)
        assertEquals("${Mine.demo.vipLevel}", text(R.id.tvLevel))
        assertEquals(host.getString(R.string.levelSilver), view.findViewById<View>(R.id.myLevel).findViewById<TextView>(R.id.listEndTitle).text.toString())
        // The expected label depends on whether today's ISO date, such as 2024-05-01, is in
        // signDays. It loads asynchronously, hence the wait.
        val signed = Mine.demo.signDays.contains(LocalDate.now().toString())
        StandIn.until { text(R.id.tvSign) == host.getString(if (signed) R.string.mine_signed else R.string.mine_unsigned) }

        view.findViewById<View>(R.id.myLevel).performClick()
        assertTrue(shadowOf(host).nextStartedActivity.getStringExtra("url")!!.contains("h5/viplevel"))
        // Publishing a server config with delayShowAds set to 0 makes the wallet entry visible.
        val config = StandIn.first(with(Model) { api.serverConfig().unwrap() }).apply { delayShowAds = 0 }
        GlobalViewModel.serverConfig.value = config
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.wallet).visibility)
        view.findViewById<View>(R.id.wallet).performClick()
        assertTrue(shadowOf(host).nextStartedActivity.getStringExtra("url")!!.contains("h5/integralwallet"))
        view.findViewById<View>(R.id.verifyAnchor).performClick()
        // The anchor banner opens its ad link as intent data. The test opens that link over HTTP
        // and expects status 200.
        val ad = shadowOf(host).nextStartedActivity.dataString!!
        assertEquals(200, (URL(ad).openConnection() as HttpURLConnection).responseCode)
        Screens.until { view.findViewById<ImageView>(R.id.verifyAnchor).drawable != null }
        view.findViewById<View>(R.id.service).performClick()
        assertEquals(ChatActivity::class.java.name, Mine.next(host))
        view.findViewById<View>(R.id.beAnchor).performClick()
        assertEquals(AnchorActivity::class.java.name, Mine.next(host))
        view.findViewById<View>(R.id.set).performClick()
        assertEquals(SettingActivity::class.java.name, Mine.next(host))
        view.findViewById<View>(R.id.userInfo).performClick()
        assertEquals(UserSettingActivity::class.java.name, Mine.next(host))

        // After logout, onResume is called directly so the fragment refreshes and hides the
        // setting entry.
        User.exit()
        fragment.onResume()
        assertEquals(View.GONE, view.findViewById<View>(R.id.setting).visibility)
        view.findViewById<View>(R.id.watchHistory).performClick()
        // Logged out, watchHistory starts nothing, and userInfo leads to the IM login screen.
        assertNull(Mine.next(host))
        view.findViewById<View>(R.id.userInfo).performClick()
        assertEquals(LoginActivity::class.java.name, Mine.next(host))
    }
}
