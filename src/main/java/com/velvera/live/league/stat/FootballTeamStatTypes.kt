/*
 * Returns a new list of nine statistic type labels on every call, starting with
 * StatTypeAdapter.GOALS, so callers may change their copy.
 */
package com.velvera.live.league.stat

import java.util.ArrayList

internal object FootballTeamStatTypes : () -> ArrayList<String> {
    override fun invoke(): ArrayList<String> =
        arrayListOf(
            StatTypeAdapter.GOALS,
            "失球",
            "点球",
            "射门",
            "关键传球",
            "拦截",
            "解围",
            "黄牌",
            "红牌"
        )
}
