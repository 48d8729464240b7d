package com.velvera.net

import androidx.lifecycle.LiveData
import com.solrenor.im.IMApp
import android.os.Looper
import com.lzy.okgo.OkGo
import com.solrenor.lib.FUIKit
import com.solrenor.lib.utils.AWSSigner
import com.solrenor.lib.utils.TimeUtil
import com.velvera.backend.Backend
import com.velvera.base.util.App
import com.velvera.live.dao.NetDao
import com.velvera.live.dao.SDKManager
import com.velvera.net.retrofit.AESUtil
import com.velvera.net.retrofit.RetrofitManager
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable

/**
 * The backend stand-in on a free loopback port, once per test JVM, and the app pointed at it
 * through the host setting, with the signing interceptor that APP.initOkGo installs.
 */
object StandIn {
    val backend: Backend by lazy {
        Backend.start().also { System.setProperty(RetrofitManager.HOST_PROPERTY, it.url()) }
    }

    fun connect() {
        backend
        // A value posted as the last test ended stays pending forever once its looper is reset: run it.
        fun field(name: String) = LiveData::class.java.getDeclaredField(name).apply { isAccessible = true }
        val notSet = field("NOT_SET").get(null)
        listOf(IMApp.conversation, IMApp.chatRooms, IMApp.unreadCount, IMApp.recommAnchor).forEach {
            if (field("mPendingData").get(it) !== notSet) (field("mPostValueRunnable").get(it) as Runnable).run()
        }
        NetDao.getLocalHost()
        SDKManager.preInit(RuntimeEnvironment.getApplication(), "801", "", "", "")
        val channel = AESUtil.encode(FUIKit.getChannel())
        val apiVersion = AESUtil.encode("1")
        val version = AESUtil.encode(FUIKit.getVersion())
        val client = AESUtil.encode("android")
        val lang = AESUtil.encode(App.getLanguage())
        OkGo.getInstance().setOkHttpClient(OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val httpUrl = request.url().newBuilder()
                .addQueryParameter("client_channel", channel)
                .addQueryParameter("api_version", apiVersion)
                .addQueryParameter("client", client)
                .addQueryParameter("version", version)
                .addQueryParameter("lang", lang)
                .build()
            val date = Date(TimeUtil.getCurrentTime())
            val time = AWSSigner.timeNow(date)
            val sign = AWSSigner.getSign(FUIKit.getVersion(), FUIKit.getChannel(), httpUrl.uri(), time, AWSSigner.dateStamp(date))
            chain.proceed(request.newBuilder().url(httpUrl).header("Authorization", sign)
                .header("x-amz-date", time).header("host", httpUrl.host()).build())
        }).build())
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The first item of a call that arrives on the main thread. */
    fun <T> first(call: Observable<T>): T {
        val result = AtomicReference<Result<T>>()
        call.subscribe({ result.set(Result.success(it)) }, { result.set(Result.failure(it)) })
        until { result.get() != null }
        return result.get().getOrThrow()
    }
}
