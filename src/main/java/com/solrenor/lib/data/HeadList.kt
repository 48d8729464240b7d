package com.solrenor.lib.data

/** The preset avatars. */
class HeadList {
    var data: ArrayList<String>? = null
}
