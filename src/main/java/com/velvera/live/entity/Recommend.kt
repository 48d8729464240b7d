package com.velvera.live.entity

/**
 * One section of the home feed. list arrives as raw JSON objects and is replaced by typed
 * elements: type 2 IMAnchor, 3 News2.ListBean, any other Live.
 */
class Recommend {
    var type: Int? = null
    var title: String? = null
    var total: Int = 0
    var list: List<Any>? = null
}
