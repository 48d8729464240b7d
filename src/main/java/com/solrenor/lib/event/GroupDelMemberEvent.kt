package com.solrenor.lib.event

/** Result of removing group members: 1 done. */
class GroupDelMemberEvent(val result: Int)
