package com.velvera.live.entity

/** month is zero-based, as Calendar.MONTH */
data class Month(val year: Int, val month: Int)
