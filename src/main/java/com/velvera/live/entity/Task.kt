package com.velvera.live.entity

/** A wallet task: status 0 to do, 1 reward to claim, 2 done. */
class Task {
    var id: String = ""
    var name: String? = null
    var icon: String? = null
    var coin: Int = 0
    var status: Int = 0
}
