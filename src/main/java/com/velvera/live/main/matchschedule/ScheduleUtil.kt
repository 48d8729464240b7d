package com.velvera.live.main.matchschedule

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ScheduleUtil {

    /** The day of a time in ms with its weekday, e.g. "2024-05-20 Monday", in the given language. */
    fun getDateString(ms: Long, locale: Locale): String =
        SimpleDateFormat("yyyy-MM-dd EEEE", locale).format(Date(ms))

    fun isSameDay(ms1: Long, ms2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = ms1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = ms2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }
}
