package com.solrenor.lib.http.api.been

/** An uploaded file: where it can be fetched and its size in bytes. */
class UpLoadBean {
    var url: String? = null
    var size: Long = 0
}
