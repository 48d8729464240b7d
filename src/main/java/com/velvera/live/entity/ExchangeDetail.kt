package com.velvera.live.entity

/** One exchange of points for goods; address stays empty until the user gives one. */
class ExchangeDetail {
    var id: Int = 0
    var name: String? = null
    var img: String? = null
    var price: Int = 0
    var address: String? = null
    /** seconds */
    var time: Long = 0
}
