/*
 * Holds a parsed server reply with status, message, server list and user, share, push and key
 * fields; only the class itself can set user and checking.
 */
package com.solrenor.lib.http.api.been

class UserBean {
    var server: List<ServerBeen>? = null

    var ret = -1
    var downurlcode = ""
    var msg = ""
    var user: UserInfo? = null
        private set
    var checking = 0
        private set
    var shareurl: Share? = null
    var pushurl: Push? = null
    var fastkey: String? = null

    companion object {
        const val SIGN_SEED = 49177403
    }
}
