package com.velvera.live.event

import java.io.Serializable

/**
 * What the match filter opens with: the selected competitions of each page and the result that
 * the confirmed page fills in and posts.
 */
class FilterRequest(
    val matchType: Int?,
    val competitions: List<Entry> = ArrayList(),
    val result: Result? = Result()
) : Serializable {

    class Entry(val index: Int, val competitions: List<String>?) : Serializable

    /** Posted on confirm: the page index and the selected competition ids. */
    class Result : Serializable {
        var index: Int = 0
        var competitions: List<String>? = null
    }
}
