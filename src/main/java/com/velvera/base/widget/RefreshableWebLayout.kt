package com.velvera.base.widget

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.just.agentweb.IWebLayout
import com.velvera.base.util.getColor
import com.velvera.base.R

/**
 * A WebView inside a pull-to-refresh layout; pulling only works while the page is at its top.
 */
class RefreshableWebLayout(activity: Activity) : IWebLayout<SwipeRefreshLayout, WebView> {

    private val webView = WebView(activity)

    private val layout = SwipeRefreshLayout(activity).apply {
        setColorSchemeColors(getColor(R.color.colorPrimary))
        addView(webView, ViewGroup.LayoutParams(-1, -1))
    }

    override fun getLayout(): SwipeRefreshLayout = layout

    override fun getWebView(): WebView = webView
}
