/*
 * Holds the logged-in IM user's fields as mutable properties; vipLevel may be null, unlike the
 * other numbers.
 */
package com.solrenor.lib.http.api.been

/** The logged-in IM user. */
class UserInfo {
    var uid: Long = 0
    var fid: Int = 0
    var name: String? = null
    var nickname: String? = null
    var headurl: String? = null
    var fname: String? = null
    var downurlcode: String? = null
    var vipLevel: Int? = null
}
