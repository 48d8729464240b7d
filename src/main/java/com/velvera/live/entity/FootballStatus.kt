package com.velvera.live.entity

/**
 * Labels of the football status codes: 1 not started, 2-7 in play, 8 finished, 9-13 delayed,
 * interrupted, abandoned, cancelled or to be decided.
 */
object FootballStatus {
    private val LABELS = arrayOf(
        "异常", "未开赛", "上半场", "中场", "下半场", "加时赛", "加时赛", "点球决战",
        "完场", "推迟", "中断", "腰斩", "取消", "待定"
    )

    fun getStatus(status: Int): String = LABELS.getOrNull(status) ?: ""
}
