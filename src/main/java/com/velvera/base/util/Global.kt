package com.velvera.base.util

object Global {
    /** The app's cache directory (downloads go here; clearing the cache empties it). */
    val cacheFileDir: String get() = App.getApplicationContext().cacheDir.absolutePath
}
