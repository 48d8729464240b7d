package com.velvera.live.entity

class LoginInfo {
    var id: Long? = null
    var token: String? = null
    /** the guest's unique id */
    var identifier: String? = null
}
