package com.solrenor.lib.http

import java.io.File

object HttpLaunch {
    /** Size in bytes, 0 for a missing file. */
    @JvmStatic
    fun getFileSize(file: File?): Long = if (file != null && file.isFile) file.length() else 0L
}
