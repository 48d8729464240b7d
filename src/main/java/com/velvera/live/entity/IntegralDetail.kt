package com.velvera.live.entity

/** One entry of the points history (also of the ball-coin bill): the change and the total after it. */
class IntegralDetail {
    var title: String? = null
    var points: Int = 0
    var total: Long = 0
    /** seconds */
    var time: Long = 0
}
