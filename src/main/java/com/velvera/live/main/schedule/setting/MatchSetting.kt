package com.velvera.live.main.schedule.setting

/** Keys of the match settings in Config. */
object MatchSetting {
    /** Show goal alerts over other apps; on by default. */
    const val MATCH_GAOL_TIP = "MATCH_GAOL_TIP"
}
