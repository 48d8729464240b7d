package com.velvera.live.dao

import android.app.Activity
import android.app.Application
import com.solrenor.lib.FUIKit

/**
 * Analytics and cast SDK keys of the channel. preInit only keeps them (nothing is collected before
 * consent); initSdk runs once consent is given.
 */
object SDKManager {
    var app: Application? = null
        private set
    var umengKey: String? = null
        private set
    var leboId: String? = null
        private set
    var leboSecret: String? = null
        private set
    var initialized = false
        private set

    fun preInit(app: Application, channel: String, umeng: String, leboId: String, leboSecret: String) {
        this.app = app
        this.umengKey = umeng
        this.leboId = leboId
        this.leboSecret = leboSecret
        FUIKit.saveChannel(channel)
    }

    fun initSdk(activity: Activity) {
        if (initialized) return
        if (app == null) app = activity.application
        initialized = true
    }
}
