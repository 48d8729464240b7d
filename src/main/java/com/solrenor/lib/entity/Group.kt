package com.solrenor.lib.entity

/** An IM group. */
class Group {
    var id: Long = 0
    var name: String = ""
    /** uid of the owner */
    var hostuid: Long = 0
    /** uids of the admins */
    var admins: List<Long>? = null
    /** 1: invitations by members need approval */
    var add_limits: Int = 0
    /** bit 2: no photos */
    var send_msg_limits: Int = 0
    /** 1: only the owner may open members' profiles, 2: owner and admins */
    var look_limits: Int = 0
    /** uids of the group's VIP members */
    var white_uids: List<String>? = null
}
