/*
 * Carries the invite data from an event post; the data may be null.
 */
package com.solrenor.lib.event

import com.solrenor.lib.data.InviteData

class InviteDataEvent(val inviteData: InviteData?)
