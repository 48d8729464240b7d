package com.solrenor.lib.event

import com.solrenor.lib.entity.Group

/** A group was created. */
class CreateGroupEvent(val group: Group)
