package com.solrenor.im.entity

/** Reply of the IM version check. */
class IMVersion
