package com.velvera.live.entity

/** A hot search word. */
class HomeSearch {
    var name: String? = null
}
