package com.solrenor.lib.event

import com.solrenor.lib.entity.User

/** The friend list (posted sticky). */
class FriendListEvent(val friendList: List<User>) {
    companion object {
        /**
         * Sorted by first letter, "#" (not a letter) last; a user without a first letter gets the
         * upper-case first character of the nickname.
         */
        @JvmStatic
        fun sortUsers(users: List<User>): List<User> {
            users.forEach {
                if (it.firstLetter.isNullOrEmpty()) {
                    val c = it.nickName.firstOrNull()?.uppercaseChar()
                    it.firstLetter = if (c != null && c in 'A'..'Z') "$c" else "#"
                }
            }
            return users.sortedWith(compareBy({ it.firstLetter == "#" }, { it.firstLetter }))
        }
    }
}
