package com.velvera.live.entity

/** A home tab: type 7 is the news tab, any other type a live list of that type. */
class HomeOption {
    /** Read-only, so HomeFragment's null check on it holds (Gson still fills it). */
    val name: String? = null
    var type: Int = 0
}
