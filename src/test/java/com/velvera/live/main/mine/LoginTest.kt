/*
 * Robolectric tests of the login and registration flows against the StandIn backend. Each test
 * starts with Mine.connect, reads toasts through Mine.toast and reads issued SMS codes from
 * Mine.store. The tests cover the app's SMS and password screens, the SMS countdown, the IM login
 * sheet (guest, SMS with the terms checkbox, and password) and registration of a new phone. User
 * tracks the app session, and UserData tracks the IM session.
 */
package com.velvera.live.main.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.solrenor.im.IMApp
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun smsAndPasswordLogin_emptyPhoneRefused_oneCodePerCountdown() {
        Mine.connect()
        val sms = Robolectric.buildActivity(MobleLoginActivity::class.java).setup().get()
        // An empty phone is refused with the please_input_phone toast.
        sms.findViewById<EditText>(R.id.phoneEdit).setText("")
        sms.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(sms.getString(R.string.please_input_phone), Mine.toast())

        sms.findViewById<EditText>(R.id.phoneEdit).setText(Mine.PHONE)
        // The first tap asks for a code. buttonCode is disabled once the countdown runs.
        sms.findViewById<View>(R.id.validCode).performClick()
        StandIn.until { !sms.findViewById<TextView>(R.id.buttonCode).isEnabled }
        val code = Mine.store.lastCode("86", Mine.PHONE)
        // A second tap during the countdown must not issue a new code. The sleep gives a request
        // time to reach the backend before lastCode is compared.
        sms.findViewById<View>(R.id.validCode).performClick()
        Thread.sleep(300)
        assertEquals(code, Mine.store.lastCode("86", Mine.PHONE))
        sms.findViewById<EditText>(R.id.areaCodeEdit).setText("86")
        sms.findViewById<EditText>(R.id.codeEdit).setText(code)
        sms.findViewById<View>(R.id.tvLogin).performClick()
        // The activity finishes on a successful login.
        StandIn.until { sms.isFinishing }
        assertTrue(User.isLogin())
        // The logged-in phone is saved in AppConfig under "phone".
        assertEquals(Mine.PHONE, AppConfig.getString("phone", ""))

        // After logout the password screen opens with an empty phone field. Password "123456" then
        // logs in as the demo user.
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
    fun smsCodeTappedTwiceBeforeTheReply_countsDownOncePerSecond() {
        Mine.connect()
        val sms = Robolectric.buildActivity(MobleLoginActivity::class.java).setup().get()
        // Counts replies to the code request. Two quick taps must both get a reply before the
        // clock is advanced.
        var replies = 0
        sms.viewModel.getSmsCodeSuccess.observe(sms) { replies++ }
        sms.findViewById<EditText>(R.id.phoneEdit).setText(Mine.PHONE)
        sms.findViewById<View>(R.id.validCode).performClick()
        sms.findViewById<View>(R.id.validCode).performClick()
        StandIn.until { replies == 2 }
        // One second of main-looper time must move the label by exactly one step to "59s", even
        // though two replies arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("59s", sms.findViewById<TextView>(R.id.buttonCode).text.toString())
    }

    /**
     * The sheet is the LoginFragment tagged by its qualified class name. The !! fails the test if
     * it is absent.
     */
    private fun sheet(activity: LoginActivity) =
        activity.supportFragmentManager.findFragmentByTag(LoginFragment::class.qualifiedName)!!.requireView()

    @Test
    fun imLoginSheet_guest_smsCodeAndTerms_hashedPassword() {
        Mine.connect()
        User.exit()
        // Guest login is offered only while IMApp.allowGuest is set. The flag is restored before
        // the next sheets are built.
        IMApp.allowGuest = true
        val guest = Robolectric.buildActivity(LoginActivity::class.java, Intent().putExtra("relogin", true)).setup()
        sheet(guest.get()).findViewById<View>(R.id.guestLogin).performClick()
        StandIn.until { guest.get().isFinishing }
        guest.destroy()
        // The guest logs in to the IM side (UserData) only. User stays logged out.
        StandIn.until { UserData.isLogin() }
        IMApp.allowGuest = false
        assertFalse(User.isLogin())

        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val sms = sheet(activity)
        // Clearing the codes means lastCode reads the code from this request.
        Mine.store.codes.clear()
        sms.findViewById<EditText>(R.id.zoneText).setText("86")
        sms.findViewById<EditText>(R.id.phoneText).setText(Mine.PHONE)
        sms.findViewById<View>(R.id.getCode).performClick()
        // The verifyCodeSendTips toast marks the code as sent.
        StandIn.until { Mine.toast() == activity.getString(R.string.verifyCodeSendTips) }
        sms.findViewById<EditText>(R.id.validEdit).setText(Mine.store.lastCode("86", Mine.PHONE))
        // Without the terms checkbox, login is refused with the agreeProcal toast.
        sms.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(activity.getString(R.string.agreeProcal), Mine.toast())
        sms.findViewById<CheckBox>(R.id.icCheckBox).isChecked = true
        sms.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { activity.isFinishing }
        assertEquals(Mine.demo.uid, User.id)

        User.exit()
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val pwd = sheet(again)
        // Switches the sheet to password mode. A missing password gives the please_pwd_phone
        // toast.
        pwd.findViewById<View>(R.id.tvLoginPassword).performClick()
        pwd.findViewById<EditText>(R.id.accountEdit).setText(Mine.PHONE)
        pwd.findViewById<View>(R.id.tvLogin).performClick()
        assertEquals(again.getString(R.string.please_pwd_phone), Mine.toast())
        pwd.findViewById<EditText>(R.id.accountPwdEdit).setText("123456")
        pwd.findViewById<CheckBox>(R.id.icCheckBox).isChecked = true
        pwd.findViewById<View>(R.id.tvLogin).performClick()
        StandIn.until { again.isFinishing }
        assertEquals(Mine.demo.uid, User.id)
        // Password login on the sheet also logs in the IM side.
        assertTrue(UserData.isLogin())
    }

    @Test
    fun register_emptyCodeAsksForTheCode_thenTheCodeRegisters() {
        Mine.connect()
        // Clearing the codes keeps lastCode null until this test's request. The phone used here
        // differs from the demo phone.
        Mine.store.codes.clear()
        val phone = "13900000002"
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<EditText>(R.id.phoneEdit).setText(phone)
        // Submitting without a code is refused with please_valid_phone.
        register.findViewById<View>(R.id.ivLogin).performClick()
        assertEquals(register.getString(R.string.please_valid_phone), Mine.toast())
        register.findViewById<View>(R.id.buttonCode).performClick()
        StandIn.until { Mine.store.lastCode("86", phone) != null }
        register.findViewById<EditText>(R.id.smsCodeEdit).setText(Mine.store.lastCode("86", phone))
        register.findViewById<View>(R.id.ivLogin).performClick()
        StandIn.until { register.isFinishing }
        // Registration creates a store user for the phone, and the app session belongs to it.
        assertEquals(Mine.store.byPhone("86", phone)!!.uid, User.id)
    }
}
