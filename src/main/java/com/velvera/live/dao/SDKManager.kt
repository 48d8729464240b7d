package com.velvera.live.dao

import android.app.Activity
import android.app.Application
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.solrenor.lib.FUIKit

/**
 * Analytics and cast SDK keys of the channel. preInit only keeps them (nothing is collected before
 * consent); initSdk binds the cast SDK with them once consent is given.
 */
object SDKManager {
    var app: Application? = null
        private set
    private var leboId: String? = null
    private var leboSecret: String? = null

    fun preInit(app: Application, channel: String, umeng: String, leboId: String, leboSecret: String) {
        this.app = app
        this.leboId = leboId
        this.leboSecret = leboSecret
        FUIKit.saveChannel(channel)
    }

    fun initSdk(activity: Activity) {
        if (app == null) app = activity.application
        LelinkSourceSDK.getInstance().bindSdk(app, leboId, leboSecret)
    }
}
