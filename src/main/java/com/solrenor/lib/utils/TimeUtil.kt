package com.solrenor.lib.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Time as the server sees it: replies carry the server time, and the difference to the local
 * clock is kept.
 */
object TimeUtil {
    @Volatile
    private var offset = 0L

    @JvmStatic
    fun setServerTime(serverMs: Long) {
        offset = serverMs - System.currentTimeMillis()
    }

    @JvmStatic
    fun getCurrentTime(): Long = System.currentTimeMillis() + offset

    @JvmStatic
    fun format(ms: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(ms))

    @JvmStatic
    fun formatTime(ms: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))
}
