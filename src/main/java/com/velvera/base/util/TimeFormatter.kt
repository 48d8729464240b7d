/*
 * Formats times: millis by a SimpleDateFormat pattern in the default locale, and seconds as hours,
 * minutes and seconds, so 3725 gives 01:02:05.
 */
package com.velvera.base.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {
    fun format(millis: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

    /** Seconds as HH:mm:ss. */
    fun intToTime(seconds: Int): String =
        String.format(Locale.getDefault(), "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}
