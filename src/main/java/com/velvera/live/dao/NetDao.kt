package com.velvera.live.dao

import com.velvera.net.retrofit.RetrofitManager

object NetDao {
    /** The splash shows the consent start screen before the countdown. */
    var showNewDesign = true

    /** The agreement dialog is asked before consent is stored. */
    var showAgree = true

    /** Takes the API host from the setting again (a changed setting is used from now on). */
    fun getLocalHost(): String {
        RetrofitManager.HOST = RetrofitManager.hostSetting()
        return RetrofitManager.HOST
    }
}
