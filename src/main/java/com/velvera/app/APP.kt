/*
 * Sets up the application process. On creation it applies a channel config to SDK
 * pre-initialization, builds the OkHttp client that OkGo uses, triggers a local-host lookup, sets
 * a WebView data directory suffix on Android P and later, and registers activity callbacks. The
 * callbacks keep a count of started activities in IMApp and report foreground or background to
 * FIMManager when that count moves between zero and one. Every request to an /app/ path or to the
 * RetrofitManager host gets encrypted client query parameters and a signed Authorization header.
 * An uncaught-exception handler logs an action and then hands the exception on.
 */
package com.velvera.app

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Build
import android.webkit.WebView

import androidx.multidex.MultiDexApplication

import com.solrenor.im.IMApp
import com.solrenor.im.util.Language
import com.solrenor.lib.FIMManager
import com.solrenor.lib.FUIKit
import com.solrenor.lib.utils.AWSSigner
import com.solrenor.lib.utils.TimeUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.velvera.base.util.App
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.dao.NetDao
import com.velvera.live.dao.SDKManager
import com.velvera.live.main.HomeActivity
import com.velvera.net.retrofit.AESUtil
import com.velvera.net.retrofit.RetrofitManager

import java.util.Date
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 *<pre>
 * desc   : 应用配置初始化
 *</pre>
 */

class APP : MultiDexApplication() {

    /**
     * A channel config that cannot be read is only printed; the steps after it still run.
     */
    override fun onCreate() {
        super.onCreate()
        try {
            initConfig()
        } catch (ex: Exception) { ex.printStackTrace() }
        initOkGo()
        initNet()
        initPieWebView()
        initActivityLifecycleCallbacks()
        // CrashHandler passes the exception on to the earlier default handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler())
    }

    private fun initConfig() {
        // Looks up the config for this build's channel; a null result falls back to the fixed
        // domain and SDK values in the else branch.
        val config = App.getAppConfig(this, App.getChannel(this))
        if (config != null) {
            val channel = config.getString("channel")
            val umeng = config.getString("umeng")
            val leboId = config.getString("leboId")
            val leboSecret = config.getString("leboSecret")
            App.setKeyDomain(config.getString("keyDomain"))
            SDKManager.preInit(this, channel, umeng, leboId, leboSecret)
        } else {
            //配置为空时默认赋值
            App.setKeyDomain("com.jq.live")
            SDKManager.preInit(this, "801", "YOUR_UMENG_APP_KEY", "YOUR_LEBO_APP_ID", "YOUR_LEBO_SECRET")
        }
    }

    private fun initActivityLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                // Reapplies the stored app language each time any activity starts.
                Language.setAppLanguage(activity)
                ++IMApp.activityAmount

                // The first started activity marks the app as foreground, stopping the last one as
                // background.
                if (IMApp.activityAmount == 1) {
                    //标记App前后台状态，1：后台，0：前台
                    FIMManager.getInstance().setBackground(0)
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                // Balances the increment in onActivityStarted. The count reaching zero means no
                // started activity remains, for example when Home is stopped with nothing started
                // on top of it.
                --IMApp.activityAmount
                if (IMApp.activityAmount == 0) {
                    //标记App前后台状态，1：后台，0：前台
                    FIMManager.getInstance().setBackground(1)

                    if (IMApp.unreadCount.value != null) {
                        val isMainHome = activity is HomeActivity
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    private fun initOkGo() {
        val builder = OkHttpClient.Builder()
        // All three timeouts are 60 * 1000 ms, that is one minute.
        builder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
        builder.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
        builder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
        // These values are encoded once, when the client is built; the interceptor encodes the
        // language again for each request. OkGo's common params keep the first values.
        val channel = AESUtil.encode(FUIKit.getChannel())
        val apiVersion = AESUtil.encode("1")
        val version = AESUtil.encode(FUIKit.getVersion())
        val client = AESUtil.encode("android")
        val lang = AESUtil.encode(App.getLanguage())
        builder.addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val urlString = request.url().toString()
            // A request whose URL has neither an /app/ segment nor the RetrofitManager host passes
            // through unchanged and unsigned.
            if (!urlString.contains("/app/") && !urlString.contains(RetrofitManager.HOST)) {
                return@Interceptor chain.proceed(request)
            }
            val httpUrl = request.url().newBuilder()
                    .addQueryParameter("client_channel", channel)
                    .addQueryParameter("api_version", apiVersion)
                    .addQueryParameter("client", client)
                    .addQueryParameter("version", version)
                    .addQueryParameter("lang", AESUtil.encode(App.getLanguage()))
                    .build()
            // One Date feeds both timeNow and dateStamp, so the x-amz-date header and the date
            // used in the signature come from the same instant.
            val xAmzDate = Date(TimeUtil.getCurrentTime())
            val currentTime = AWSSigner.timeNow(xAmzDate)
            val currentDate = AWSSigner.dateStamp(xAmzDate)
            // The signature is computed over the URI after the query parameters are added, so it
            // matches the URL actually sent; adding parameters after this line would break that
            // match.
            val sign = AWSSigner.getSign(FUIKit.getVersion(), FUIKit.getChannel(), httpUrl.uri(), currentTime, currentDate)
            chain.proceed(request.newBuilder()
                    .url(httpUrl)
                    .header("Authorization", sign)
                    .header("x-amz-date", currentTime)
                    .header("host", httpUrl.host())
                    .build())
        })
        // OkGo is given the intercepted client, so its requests pass through the signing
        // interceptor too, and its common params carry the same five encrypted fields.
        OkGo.getInstance().init(this)
                .setOkHttpClient(builder.build())
                .addCommonParams(HttpParams("client_channel", channel))
                .addCommonParams(HttpParams("api_version", apiVersion))
                .addCommonParams(HttpParams("client", client))
                .addCommonParams(HttpParams("version", version))
                .addCommonParams(HttpParams("lang", lang))
    }

    private fun initNet() {
        NetDao.getLocalHost()
    }

    class CrashHandler : Thread.UncaughtExceptionHandler {
        /**
         * Captured when the handler is constructed, so it is whatever handler was the default just
         * before onCreate installs this one; if that is null, nothing is forwarded.
         */
        private val next = Thread.getDefaultUncaughtExceptionHandler()

        override fun uncaughtException(t: Thread, e: Throwable) {
            GlobalViewModel.logAction(21)
            next?.uncaughtException(t, e)
        }
    }

    private fun initPieWebView() {
        //pie适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if ("process" != processName) {
                // Gives this process its own WebView data directory suffix: the process name, or
                // "live" when the name is null or blank. Android requires this call to come before
                // any WebView is created in the process.
                WebView.setDataDirectorySuffix(getString(processName, "live") ?: "")
            }
        }
    }

    /**
     * Finds the current process by matching each running process's pid against this process's pid.
     * Returns null for a null context or when no entry matches.
     */
    fun getProcessName(context: Context?): String? {
        if (context == null) return null
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = mActivityManager.runningAppProcesses
        for (process in processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.processName
            }
        }
        return null
    }

    private fun getString(string: String?, defaultValue: String): String? {
        return if (isEmpty(string)) defaultValue else string
    }

    //null 或去掉首尾控制/空白字符后为空时视为空
    private fun isEmpty(text: String?): Boolean {
        if (text == null) {
            return true
        }
        return text.trim { it <= ' ' }.isEmpty()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the language at the application level after a configuration change, such as a
        // system locale switch.
        Language.setAppLanguage(this)
    }
}
