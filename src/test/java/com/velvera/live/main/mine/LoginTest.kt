package com.velvera.live.main.mine

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.solrenor.im.login.LoginActivity
import com.solrenor.im.login.LoginFragment
import com.solrenor.lib.data.UserData
import com.velvera.base.util.Config as AppConfig
import com.velvera.live.R
import com.velvera.live.entity.User
import com.velvera.live.login.sms.AccountLoginActivity
import com.velvera.live.login.sms.MobleLoginActivity
import com.velvera.live.login.sms.RegisterActivity
import com.velvera.net.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginTest {

    @Test
    fun smsAndPasswordLogin_emptyPhoneRefused_oneCodePerCountdown() {
        Mine.connect()
        val sms = Robolectric.buildActivity(MobleLoginActivity::class.java).setup().get()
        sms.findViewById<EditText>(R.id.phoneEdit).setText("")
        sms.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(sms.getString(R.string.please_input_phone), Mine.toast())

        sms.findViewById<EditText>(R.id.phoneEdit).setText(Mine.PHONE)
        sms.findViewById<View>(R.id.validCode).performClick()
        StandIn.until { !sms.findViewById<TextView>(R.id.buttonCode).isEnabled }
        val code = Mine.store.lastCode("86", Mine.PHONE)
        sms.findViewById<View>(R.id.validCode).performClick()
        Thread.sleep(300)
        assertEquals(code, Mine.store.lastCode("86", Mine.PHONE))
        sms.findViewById<EditText>(R.id.areaCodeEdit).setText("86")
        sms.findViewById<EditText>(R.id.codeEdit).setText(code)
        sms.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { sms.isFinishing }
        assertTrue(User.isLogin())
        assertEquals(Mine.PHONE, AppConfig.getString("phone", ""))

        User.exit()
        val account = Robolectric.buildActivity(AccountLoginActivity::class.java).setup().get()
        assertEquals("", account.findViewById<EditText>(R.id.phoneEdit).text.toString())
        account.findViewById<EditText>(R.id.phoneEdit).setText(Mine.PHONE)
        account.findViewById<EditText>(R.id.pwdEdit).setText("123456")
        account.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { account.isFinishing }
        assertEquals(Mine.demo.uid, User.id)
    }

    @Test
    fun imLoginSheet_emptyPasswordMessage_termsRequired_smsLoginLogsTheAppIn() {
        Mine.connect()
        User.exit()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val sheet = activity.supportFragmentManager.findFragmentByTag(LoginFragment::class.qualifiedName)!!.requireView()
        sheet.findViewById<View>(R.id.tvLoginPassword).performClick()
        sheet.findViewById<EditText>(R.id.accountEdit).setText(Mine.PHONE)
        sheet.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(activity.getString(R.string.please_pwd_phone), Mine.toast())
        sheet.findViewById<View>(R.id.tvLoginPassword).performClick()

        Mine.store.codes.clear()
        sheet.findViewById<EditText>(R.id.zoneText).setText("86")
        sheet.findViewById<EditText>(R.id.phoneText).setText(Mine.PHONE)
        sheet.findViewById<View>(R.id.getCode).performClick()
        StandIn.until { Mine.store.lastCode("86", Mine.PHONE) != null }
        sheet.findViewById<EditText>(R.id.validEdit).setText(Mine.store.lastCode("86", Mine.PHONE))
        sheet.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(activity.getString(R.string.agreeProcal), Mine.toast())
        sheet.findViewById<CheckBox>(R.id.icCheckBox).isChecked = true
        sheet.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { activity.isFinishing }
        assertEquals(Mine.demo.uid, User.id)
        assertTrue(UserData.isLogin())
    }

    @Test
    fun register_emptyCodeAsksForTheCode() {
        Mine.connect()
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.phoneEdit).setText("13900000002")
        register.findViewById<View>(R.id.ivLogin).performClick()
        assertEquals(register.getString(R.string.please_valid_phone), Mine.toast())
    }
}
