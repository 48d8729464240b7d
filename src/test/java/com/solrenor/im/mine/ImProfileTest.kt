package com.solrenor.im.mine

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.solrenor.R
import com.solrenor.im.hongbao.PayMdyPwdActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.utils.Global
import com.velvera.live.main.mine.Mine
import com.velvera.net.StandIn
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImProfileTest {
    private val demo get() = StandIn.backend.store.byPhone("86", "13800138000")!!

    @Test
    fun userSettings_nickAccountPayPasswordAvatarQrTabClearAndShareCard() {
        StandIn.connect()
        UserData.onLogin(StandIn.first(Model.passwdLogin("13800138000", Global.md5("123456"))))
        val nick = Robolectric.buildActivity(MdyNickActivity::class.java).setup().get()
        nick.findViewById<EditText>(R.id.editText).setText("Neo")
        nick.findViewById<View>(R.id.tvSave).performClick()
        StandIn.until { UserData.getUser()!!.name == "Neo" }
        assertEquals("Neo", demo.nickname)

        val account = Robolectric.buildActivity(MdyAccountActivity::class.java).setup().get()
        account.findViewById<EditText>(R.id.editText).setText("neo01")
        account.findViewById<View>(R.id.tvSave).performClick()
        StandIn.until { account.isFinishing }
        assertEquals("neo01", demo.fname)
        assertEquals("neo01", UserData.getUser()!!.fname)

        val pay = Robolectric.buildActivity(PayMdyPwdActivity::class.java).setup().get()
        pay.findViewById<EditText>(R.id.newPwdEdit).setText("2468")
        pay.findViewById<EditText>(R.id.confirmPwdEdit).setText("2468")
        pay.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { pay.isFinishing }
        assertEquals(Global.md5("2468"), demo.payPassword)

        val settings = Robolectric.buildActivity(UserSettingActivity::class.java).setup().get()
        assertEquals("Neo", settings.findViewById<View>(R.id.nickName).findViewById<TextView>(R.id.listEndTitle).text.toString())
        settings.findViewById<View>(R.id.header).performClick()
        StandIn.until {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            ShadowDialog.getLatestDialog() is SelectHeadDialog
        }
        val heads = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        Mine.item(heads, 1).performClick()
        StandIn.until { demo.headurl == StandIn.backend.store.heads[1] }
        settings.findViewById<View>(R.id.qrcode).performClick()
        assertEquals(MQrCodeActivity::class.java.name, Mine.next(settings))

        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = IMMineFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        assertEquals("Neo", tab.requireView().findViewById<TextView>(R.id.nickName).text.toString())
        tab.requireView().findViewById<View>(R.id.aboat).performClick()
        assertEquals(AboatActivity::class.java.name, Mine.next(host))
        SetChatActivity.start(host)
        assertEquals(SetChatActivity::class.java.name, Mine.next(host))
        val safety = Robolectric.buildActivity(AccountSefyActivity::class.java).setup().get()
        StandIn.until { safety.isSetPwd }
        safety.findViewById<View>(R.id.loginAccountView).performClick()
        assertEquals(LoginAccountActivity::class.java.name, Mine.next(safety))

        File(host.cacheDir, "chat.bin").writeBytes(ByteArray(4096))
        val clear = Robolectric.buildActivity(ClearActivity::class.java).setup().get()
        val size = clear.findViewById<View>(R.id.accountView).findViewById<TextView>(R.id.listEndTitle)
        assertNotEquals("0.0Byte", size.text.toString())
        clear.findViewById<View>(R.id.accountView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.until { size.text.toString() == "0.0Byte" }

        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        StandIn.until {
            share.findViewById<View>(R.id.copyLink).performClick()
            (share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip != null
        }
        val clip = (share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("h5/invitef?code=${demo.fid}", clip.getItemAt(0).text.toString())
    }
}
