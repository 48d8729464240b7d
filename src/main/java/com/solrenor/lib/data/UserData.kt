package com.solrenor.lib.data

import com.solrenor.lib.http.api.been.UserInfo

/** The logged-in IM user. */
object UserData {
    @JvmField
    var user: UserInfo? = null

    fun getUser(): UserInfo? = user

    fun getUid(): Long = user?.uid ?: 0L

    @get:JvmName("uidValue")
    val uid: Long
        get() = getUid()

    fun isLogin(): Boolean = user != null

    fun isMe(id: Long): Boolean = user != null && user?.uid == id
}
