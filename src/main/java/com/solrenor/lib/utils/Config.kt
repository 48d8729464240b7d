/*
 * The IM settings forward every call to the app's Config store, so a value written on either side
 * is read by both. Long values go straight to its preferences object. getJsonString serializes any
 * object with the shared Gson instance.
 */
package com.solrenor.lib.utils

import com.solrenor.lib.http.GsonMgr
import com.velvera.base.util.Config as AppConfig

/**
 * The IM settings: the app's settings store (com.velvera.base.util.Config), so a key written on
 * one side is read on the other.
 */
object Config {

    @JvmStatic
    fun getBoolean(key: String, def: Boolean): Boolean = AppConfig.getBoolean(key, def)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = AppConfig.putBoolean(key, value)

    @JvmStatic
    fun getString(key: String, def: String): String = AppConfig.getString(key, def)

    @JvmStatic
    fun putString(key: String, value: String) = AppConfig.putString(key, value)

    @JvmStatic
    fun getInt(key: String, def: Int): Int = AppConfig.getInt(key, def)

    @JvmStatic
    fun putInt(key: String, value: Int) = AppConfig.putInt(key, value)

    @JvmStatic
    fun getLong(key: String, def: Long): Long = AppConfig.preferences.getLong(key, def)

    /**
     * apply writes to disk in the background, but the new value is readable at once through
     * getLong.
     */
    @JvmStatic
    fun putLong(key: String, value: Long) = AppConfig.preferences.edit().putLong(key, value).apply()

    @JvmStatic
    fun getJsonString(obj: Any?): String = GsonMgr.getGson().toJson(obj)
}
