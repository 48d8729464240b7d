package com.velvera.live.entity

/** The logged-in user's profile. */
class UserInfo {
    var id: Long = 0
    var username: String? = null
    var portrait: String? = null
    var phone: String? = null
    /** 1 once the real-name check has passed */
    var realStatus: Int = 0
    /** points */
    var money: Long = 0
    var moneyString: String? = null
    /** ball coins */
    var balance: Long? = 0
}
