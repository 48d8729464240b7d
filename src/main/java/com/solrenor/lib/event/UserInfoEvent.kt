package com.solrenor.lib.event

import com.solrenor.lib.entity.User

/** A user's info arrived. */
class UserInfoEvent(val user: User)
