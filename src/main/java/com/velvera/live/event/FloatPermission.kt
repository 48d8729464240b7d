package com.velvera.live.event

/** The floating player needs the overlay permission. */
class FloatPermission
