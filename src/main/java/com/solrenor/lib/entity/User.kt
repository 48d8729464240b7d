package com.solrenor.lib.entity

/** An IM user. */
class User {
    var id: Long = 0
    /** 0 while the user is not loaded */
    var fid: Int = 0
    var nickName: String = ""
    var headUrl: String? = null
    var sign: String? = null
    /** 1 anchor */
    var userType: Int = 0
    var vipLevel: Int = 0
    /** seconds; 0 online, -1 unknown */
    var lastlogouttime: Int = 0
    var firstLetter: String? = null
}
