package com.solrenor.im.mine

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import com.solrenor.R
import com.solrenor.im.hongbao.PayMdyPwdActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.http.api.Model
import com.solrenor.lib.utils.Global
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ImProfileTest {
    private val demo get() = StandIn.backend.store.byPhone("86", "13800138000")!!

    @Test
    fun nicknameAccountNamePayPasswordAndShareCard() {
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

        val share = Robolectric.buildActivity(ShareActivity::class.java).setup().get()
        StandIn.until {
            share.findViewById<View>(R.id.copyLink).performClick()
            (share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip != null
        }
        val clip = (share.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("h5/invitef?code=${demo.fid}", clip.getItemAt(0).text.toString())
    }
}
