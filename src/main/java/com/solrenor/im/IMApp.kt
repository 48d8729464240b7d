package com.solrenor.im

import com.solrenor.lib.data.UserData

/** IM state of the app. */
object IMApp {
    /** The IM API host (RetrofitManager.HOST). */
    @JvmField
    var HOST: String = ""

    fun setHOST(host: String) {
        HOST = host
    }

    /** Ends the IM session: the IM user is forgotten. */
    fun logout() {
        UserData.user = null
    }
}
