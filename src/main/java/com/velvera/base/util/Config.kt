/*
 * Reads and writes the app's settings as typed values in one preference file. Each call fetches
 * that file again through the running application. Writes use apply, so the new value is visible
 * in memory at once and reaches disk later.
 */
package com.velvera.base.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings, in the preference file "config". com.solrenor.lib.utils.Config keeps
 * its values in the same file, through [preferences].
 */
object Config {

    val preferences: SharedPreferences
        get() = App.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE)

    fun getInt(key: String, def: Int): Int = preferences.getInt(key, def)

    fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getBoolean(key: String, def: Boolean): Boolean = preferences.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    /**
     * Falls back to def whenever the lookup gives null, so callers never see null.
     */
    fun getString(key: String, def: String): String = preferences.getString(key, def) ?: def

    fun putString(key: String, value: String) = preferences.edit().putString(key, value).apply()

    fun getVersionName(): String {
        val context = App.getApplicationContext()
        // Empty when the package reports no version name.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
