package com.velvera.live.entity

import com.google.gson.annotations.SerializedName

/**
 * A match from the schedule. type 1 is football, 2 basketball; the numeric status follows the
 * football codes (1 not started, 2-7 in play, 8 finished) or the basketball codes (1 not started,
 * 2-9 in play, 10 finished); any other status is delayed, interrupted or cancelled.
 */
class Match {
    var id: String? = null
    var type: Int? = null
    /** kick-off in seconds */
    var matchTime: Long = 0

    @SerializedName("status")
    var statusCode: Int = 0

    var homeId: String? = null
    var homeName: String? = null
    var homeLogo: String? = null
    var homeScore: String = ""
    var awayId: String? = null
    var awayName: String? = null
    var awayLogo: String? = null
    var awayScore: String = ""
    var shortNameZh: String? = null
    var competitionId: String? = null
    var score: String? = null
    var show_time: String? = null
    var status_2: String? = null

    var groupId: String? = null
    var userId: Long = 0
    var free_id: Long = 0
    var nickname: String? = null
    var portrait: String? = null
    var desc: String? = null
    var fansNumber: Int = 0
    var heat: Int = 0
    var liveTrailer: String? = null
    var roomTitle: String? = null
    var copy_content: String? = null
    var liveUrl: String? = null
    var live_url_data: String? = null
    var live_url_list: List<String> = ArrayList()
    var marqueeText: MarqueeText? = null
    /** rooms streaming this match */
    var host: List<Live>? = null

    private val lastPlaying: Int get() = if (type == 2) 9 else 7

    fun notStarted(): Boolean = statusCode == 1

    fun living(): Boolean = statusCode in 2..lastPlaying

    fun finished(): Boolean = statusCode == lastPlaying + 1

    fun notFinished(): Boolean = !finished()

    fun showScore(): Boolean = living() || finished()

    fun getStatus(): String? =
        if (type == 2) BASKETBALL_STATUS.getOrNull(statusCode) else FootballStatus.getStatus(statusCode)

    companion object {
        private val BASKETBALL_STATUS = arrayOf(
            "异常", "未开赛", "第一节", "第一节完", "第二节", "第二节完", "第三节", "第三节完",
            "第四节", "加时", "完场", "中断", "取消", "延期", "腰斩", "待定"
        )
    }
}
