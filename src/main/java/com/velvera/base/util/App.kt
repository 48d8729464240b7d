package com.velvera.base.util

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.core.os.ConfigurationCompat
import com.blankj.utilcode.util.Utils
import com.velvera.base.R
import org.json.JSONObject
import java.io.File
import java.io.IOException

object App {

    /** The search type last chosen; it leads the list of search types. */
    var searchTypeName: String? = null

    /** The running application, also handed to utilcode's helpers (ToastUtils, ColorUtils...). */
    fun getApplicationContext(): Context {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
        Utils.init(app)
        return app
    }

    /** The install channel, from the application's CHANNEL meta-data. */
    fun getChannel(ctx: Context): String? =
        ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("CHANNEL")?.toString()

    /** The channel's entry in the asset app_config.json ({"channel": {...}}), or null. */
    fun getAppConfig(ctx: Context, channel: String?): JSONObject? {
        channel ?: return null
        val text = try {
            ctx.assets.open("app_config.json").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            return null
        }
        return JSONObject(text).optJSONObject(channel)
    }

    /** The domain the network layer signs its keys with; nothing here signs by it. */
    fun setKeyDomain(domain: String) {
    }

    /** The language code of the app's current locale. */
    fun getLanguage(): String =
        ConfigurationCompat.getLocales(getApplicationContext().resources.configuration)[0].language

    fun openBrowser(ctx: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The search types, searchTypeName first. */
    fun getSearchTypeDataInit(name: String?): ArrayList<String> {
        val context = getApplicationContext()
        val types = listOf(R.string.search_type_all, R.string.search_type_live, R.string.search_type_anchor, R.string.search_type_match)
            .map { context.getString(it) }
        return ArrayList(listOfNotNull(name) + types.filter { it != name })
    }

    /** Opens the system installer on the apk, shared through the app's FileProvider. */
    fun installApk(file: File?) {
        file ?: return
        val context = getApplicationContext()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    fun checkAppInstalled(ctx: Context, pkg: String): Boolean = try {
        ctx.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** True when the app's launcher screen was started. */
    fun launchApp(ctx: Context, pkg: String): Boolean {
        val intent = ctx.packageManager.getLaunchIntentForPackage(pkg) ?: return false
        ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    /** Brings this app's task that was started from the launcher to the front. */
    fun navToLauncherTask(ctx: Context) {
        val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.appTasks.firstOrNull { it.taskInfo.baseIntent.hasCategory(Intent.CATEGORY_LAUNCHER) }?.moveToFront()
    }
}
