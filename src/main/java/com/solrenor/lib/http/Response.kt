package com.solrenor.lib.http

/** The IM server's reply, parsed as HttpData elsewhere: ret 0 is success. */
class Response<T> {
    var ret: Int = 0
    var data: T? = null
}
