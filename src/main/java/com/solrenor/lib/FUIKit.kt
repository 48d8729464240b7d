package com.solrenor.lib

import android.content.Context
import android.net.Uri
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.velvera.base.util.App
import com.velvera.base.util.Config
import com.velvera.net.retrofit.RetrofitManager
import java.util.UUID

/** What the IM requests send about the app and the device. */
object FUIKit {

    @JvmStatic
    fun getApplicationContext(): Context = App.getApplicationContext()

    @JvmStatic
    fun getString(resId: Int): String = getApplicationContext().getString(resId)

    /** The channel saved at start, else the one the package was built for. */
    @JvmStatic
    fun getChannel(): String =
        Config.getString("channel", "").ifEmpty { App.getChannel(getApplicationContext()) ?: "" }

    @JvmStatic
    fun saveChannel(channel: String?) = Config.putString("channel", channel ?: "")

    @JvmStatic
    fun getVersion(): String = AppUtils.getAppVersionName()

    /** The site (package) the requests come from. */
    @JvmStatic
    fun getPfid(): String = getApplicationContext().packageName

    /** An id made once per install and kept. */
    @JvmStatic
    fun getUniqueId(): String =
        Config.getString("unique_id", "").ifEmpty { UUID.randomUUID().toString().also { Config.putString("unique_id", it) } }

    @JvmStatic
    fun getCurrentDomain(): String = Uri.parse(RetrofitManager.HOST).host ?: ""

    @JvmStatic
    fun getBrand(): String = Build.BRAND ?: ""

    @JvmStatic
    fun getOs(): String = "android " + Build.VERSION.RELEASE
}
