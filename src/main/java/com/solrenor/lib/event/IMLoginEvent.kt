package com.solrenor.lib.event

import com.solrenor.lib.http.api.been.UserInfo

/** An IM login ended: result 1 with the user, 0 failed; manual when the user logged in by hand. */
class IMLoginEvent private constructor(val user: UserInfo?, val result: Int, val manual: Boolean) {
    companion object {
        @JvmStatic
        fun getInstance(user: UserInfo?, result: Int, manual: Boolean) = IMLoginEvent(user, result, manual)
    }
}
