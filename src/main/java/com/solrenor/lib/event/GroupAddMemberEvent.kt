package com.solrenor.lib.event

/** Result of an invitation to a group: 1 done, 24 the group is full. */
class GroupAddMemberEvent(val result: Int)
