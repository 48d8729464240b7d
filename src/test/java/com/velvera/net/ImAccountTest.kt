/*
 * Calls the account endpoints of Model against the StandIn backend. Each test emits a request,
 * takes its first reply with StandIn.first, and compares the reply with the backend store.
 * Verification codes are read directly from the store, so the SMS flows need no real message.
 * Login, SMS login, registration, version check and error-log upload are covered.
 */
package com.velvera.net

import com.solrenor.lib.http.api.Model
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Account calls of the IM API (com.solrenor.lib.http.api.Model) against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ImAccountTest {
    /**
     * The demo user is looked up again by zone and phone on every access.
     */
    private val demo get() = StandIn.backend.store.byPhone("86", "13800138000")

    @Before
    fun setUp() = StandIn.connect()

    @Test
    fun passwordLogin_wrongPasswordRefused() {
        val ok = StandIn.first(Model.passwdLogin("13800138000", "e14fcd72fc01736928c70c08a0328de5"))
        // A ret of 0 means accepted; a refused login gives 1 and no user.
        assertEquals(0, ok.ret)
        assertEquals(demo.uid, ok.user!!.uid)
        assertTrue(!ok.fastkey.isNullOrEmpty())
        val wrong = StandIn.first(Model.passwdLogin("13800138000", "0123456789abcdef0123456789abcdef"))
        assertEquals(1, wrong.ret)
        assertEquals(null, wrong.user)
    }

    @Test
    fun smsLogin() {
        val sent = StandIn.first(Model.getValidCode(mutableMapOf("zone" to "86", "uno" to "13800138000", "type" to "1")))
        assertEquals(0, sent.ret)
        // The code comes straight from the store, as the last one issued for this zone and number.
        val code = StandIn.backend.store.lastCode("86", "13800138000")
        val bean = StandIn.first(Model.verifyLogin("13800138000", "86", code))
        assertEquals(0, bean.ret)
        assertEquals("Demo", bean.user!!.nickname)
    }

    @Test
    fun register_samePhoneAgainRefused() {
        val phone = mutableMapOf<String, String?>("zone" to "86", "uno" to "13900000001")
        // Registration asks for a code with type "0", whereas the SMS login test uses "1".
        assertEquals(0, StandIn.first(Model.getValidCode((phone + ("type" to "0")).toMutableMap())).ret)
        val code = StandIn.backend.store.lastCode("86", "13900000001")
        val bean = StandIn.first(Model.register((phone + mapOf("verifycode" to code, "nickname" to "Newbie")).toMutableMap()))
        assertEquals(0, bean.ret)
        assertEquals("Newbie", StandIn.backend.store.users[bean.user!!.uid]!!.nickname)
        // Registering the same phone again is refused with 101, even with a valid code.
        assertEquals(101, StandIn.first(Model.register((phone + ("verifycode" to code)).toMutableMap())).ret)
    }

    @Test
    fun versionCheckOffersTheNewerVersion() {
        // Client version 1.6 is older than the store's version, so isupdate is 1 and the store's
        // version string is returned.
        val v = StandIn.first(Model.checkVersion(mutableMapOf("version" to "1.6")))
        assertEquals(1, v.isupdate)
        assertEquals(StandIn.backend.store.version["version"], v.version)
        assertTrue(v.url!!.endsWith(".apk"))
    }

    @Test
    fun clientErrorLogIsUploaded() {
        val reply = StandIn.first(Model.saveClientErrorLog("java.lang.IllegalStateException: boom"))
        assertEquals(0, reply.ret)
        // The uploaded text is stored verbatim under "log" in the newest entry.
        assertEquals("java.lang.IllegalStateException: boom", StandIn.backend.store.errorLogs.last()["log"])
    }
}
