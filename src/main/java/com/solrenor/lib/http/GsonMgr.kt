/*
 * One shared Gson instance, created once for the whole process.
 */
package com.solrenor.lib.http

import com.google.gson.Gson

object GsonMgr {
    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson
}
