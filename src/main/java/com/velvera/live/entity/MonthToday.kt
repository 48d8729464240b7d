/*
 * Builds today's Day by setting a default Calendar to TimeUtil.getCurrentTime() and reading its
 * year, month and day of month.
 */
package com.velvera.live.entity

import com.solrenor.lib.utils.TimeUtil
import java.util.Calendar

// Builds the current day from the app's clock.
internal object MonthToday : () -> Day {
    override fun invoke(): Day {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = TimeUtil.getCurrentTime()
        // Calendar.MONTH is zero-based, so a March date yields Month(year, 2).
        return Day(
            Month(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH)
            ),
            calendar.get(Calendar.DAY_OF_MONTH), false
        )
    }

    const val DEFAULT_FLAG: Int = 1140963487
}
