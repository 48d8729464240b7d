package com.solrenor.lib.data

/** The IM server's reply: ret 0 is success. */
class HttpData<T> {
    var ret: Int = 0
    /** 1 when the asked-for password is set */
    var isset: Int = 0
    var data: T? = null
}
