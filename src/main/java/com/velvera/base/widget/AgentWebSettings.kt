package com.velvera.base.widget

import android.app.Activity
import android.webkit.WebSettings
import android.webkit.WebView
import com.just.agentweb.IAgentWebSettings

/**
 * Settings of the in-app web page: scripts and page storage on, http resources allowed on https
 * pages, wide pages fitted to the screen.
 */
class AgentWebSettings(@Suppress("UNUSED_PARAMETER") activity: Activity) : IAgentWebSettings {

    override fun toSetting(webView: WebView): IAgentWebSettings {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            useWideViewPort = true
            loadWithOverviewMode = true
            cacheMode = WebSettings.LOAD_DEFAULT
            setSupportMultipleWindows(false)
        }
        webView.isVerticalScrollBarEnabled = false
        return this
    }
}
