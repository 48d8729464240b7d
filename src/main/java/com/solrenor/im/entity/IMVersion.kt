package com.solrenor.im.entity

/** Reply of the IM version check: isupdate 1 when a newer version is out, isforce 1 when it must be taken. */
class IMVersion {
    var ret: Int = 0
    var version: String? = null
    var isupdate: Int = 0
    var isforce: Int = 0
    var title: String? = null
    var content: String? = null
    /** the package, relative to the host */
    var url: String? = null
}
