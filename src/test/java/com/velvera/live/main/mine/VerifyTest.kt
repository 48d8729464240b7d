/*
 * Walks one logged-in user through identity verification, then the host application screen, then
 * the host screen's contact button, all in a single Robolectric test. The verification code field
 * is filled from what Mine.store kept for the phone, so the code request must go out before the
 * field is set. After each submit, Mine.next reports which activity the screen started, which ties
 * verification to the host application step. GlobalViewModel.serverConfig is shared state: it is
 * loaded, saved, set to null to check that the contact tap starts nothing, and then put back so
 * the same tap opens ChatActivity.
 */
package com.velvera.live.main.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solrenor.im.chat.ChatActivity
import com.solrenor.lib.data.UserData
import com.solrenor.lib.utils.Global
import com.velvera.live.R
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.main.mine.verify.AnchorActivity
import com.velvera.live.main.mine.verify.AnchorVerifyActivity
import com.velvera.live.main.mine.verify.VerifyActivity
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.solrenor.lib.http.api.Model as ImModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class VerifyTest {

    @Test
    fun realName_codeCountdownVerifyThenHostApplicationAndServiceChat() {
        Mine.login()
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        assertEquals("138****8000", verify.findViewById<TextView>(R.id.tvContact).text.toString())
        val buttonCode = verify.findViewById<TextView>(R.id.buttonCode)
        buttonCode.performClick()
        // The button turning disabled shows the countdown has begun, and its first label reads
        // 60s.
        StandIn.until { !buttonCode.isEnabled }
        assertEquals("60s", buttonCode.text.toString())
        verify.findViewById<EditText>(R.id.etId).setText("110101199001011234")
        verify.findViewById<EditText>(R.id.etName).setText("Li Lei")
        // The code is read from Mine.store for country code 86 and Mine.PHONE, so it exists only
        // after the buttonCode click above.
        verify.findViewById<EditText>(R.id.etCode).setText(Mine.store.lastCode("86", Mine.PHONE))
        verify.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { verify.isFinishing }
        assertEquals(1, Mine.demo.realStatus)
        assertEquals(AnchorVerifyActivity::class.java.name, Mine.next(verify))

        val apply = Robolectric.buildActivity(AnchorVerifyActivity::class.java).setup().get()
        val status = apply.findViewById<TextView>(R.id.tvStatus)
        StandIn.until { status.text == apply.getString(R.string.mine_anchor_apply_tip) }
        apply.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.until { status.text == apply.getString(R.string.mine_anchor_reviewing) }

        GlobalViewModel.serverConfig.value = StandIn.first(with(Model) { api.serverConfig().unwrap() })
        // The IM session is logged in apart from Mine.login, using the MD5 of the password rather
        // than the plain text.
        UserData.onLogin(StandIn.first(ImModel.passwdLogin(Mine.PHONE, Global.md5("123456"))))
        val config = GlobalViewModel.serverConfig.value
        GlobalViewModel.serverConfig.value = null
        val early = Robolectric.buildActivity(AnchorActivity::class.java).setup().get()
        early.findViewById<View>(R.id.tvContact).performClick()
        assertEquals(null, Mine.next(early))
        GlobalViewModel.serverConfig.value = config
        val anchor = Robolectric.buildActivity(AnchorActivity::class.java).setup().get()
        anchor.findViewById<View>(R.id.tvContact).performClick()
        assertEquals(ChatActivity::class.java.name, Mine.next(anchor))
    }
}
