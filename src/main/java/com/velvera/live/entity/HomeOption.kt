package com.velvera.live.entity

/** A home tab: type 7 is the news tab, any other type a live list of that type. */
class HomeOption {
    var name: String? = null
    var type: Int = 0
}
