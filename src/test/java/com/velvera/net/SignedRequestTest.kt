package com.velvera.net

import com.lzy.okgo.OkGo
import com.velvera.net.retrofit.RetrofitManager
import okhttp3.Interceptor
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignedRequestTest {
    @Before
    fun setUp() = StandIn.connect()

    @Test
    fun signedRequestWithCommonParamsIsAccepted_wrongSignatureRefused() {
        val signed = OkGo.getInstance().okHttpClient
        val request = Request.Builder().url(RetrofitManager.HOST + "app/config").build()
        signed.newCall(request).execute().use {
            assertEquals(200, it.code())
            assertTrue(it.body()!!.string().startsWith("{\"code\":0,"))
        }
        // The interceptor is added after the client's existing application interceptors, so it
        // runs after them and sees the request as they left it. The !! fails the test if no
        // Authorization header is present by then.
        val tampered = signed.newBuilder().addInterceptor(Interceptor { chain ->
            val r = chain.request()
            val sign = r.header("Authorization")!!
            // Only the last character is changed: "0" becomes "1", and any other character becomes
            // "0". The header therefore always differs from the valid one and keeps its length.
            // For example, a header ending in "7f" becomes one ending in "70".
            chain.proceed(r.newBuilder().header("Authorization", sign.dropLast(1) + if (sign.endsWith("0")) "1" else "0").build())
        }).build()
        tampered.newCall(request).execute().use {
            assertEquals(401, it.code())
            assertTrue(it.body()!!.string().contains("signature mismatch"))
        }
    }
}
