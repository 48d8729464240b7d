package com.solrenor.lib.event

import com.solrenor.lib.entity.User

/** A user joined the chat room. */
class RoomJoinNtyEvent(val user: User)
