package com.velvera.live.api

import android.net.Uri
import com.solrenor.lib.FUIKit
import com.velvera.live.entity.User
import com.velvera.net.retrofit.RetrofitManager

object WebUtil {
    /** The H5 page of a key ("invitef", "activity", "integralwallet", ...) with the session. */
    fun getUrl(key: String): String =
        Uri.parse(RetrofitManager.HOST + "h5/" + key).buildUpon()
            .appendQueryParameter("token", User.token ?: "")
            .appendQueryParameter("channel", FUIKit.getChannel())
            .build().toString()

    /** A link from the server: relative ones are on the host. */
    fun getWebUrl(url: String?): String? {
        if (url.isNullOrEmpty()) return url
        if (Uri.parse(url).scheme != null) return url
        return RetrofitManager.HOST + url.trimStart('/')
    }
}
