/*
 * Checks WebViewActivity through the Robolectric WebView shadow. The activity loads the url extra,
 * and a page title from the chrome client becomes the visible title. A load error shows the error
 * view with its tip. The view's button reloads and hides it, and a finished page stops the refresh
 * spinner. The client callbacks are called directly in place of a page load.
 */
package com.velvera.base.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.velvera.base.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WebViewActivityTest {

    /**
     * The activity reads the page address from the "url" extra.
     */
    private fun open(url: String): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", url)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun WebViewActivity.webView(): WebView = getWebLayout().webView

    @Test
    fun loadsTheIntentUrlAndTakesTheTitleFromThePage() {
        val activity = open("https://example.com/news")
        val web = shadowOf(activity.webView())
        assertEquals("https://example.com/news", web.lastLoadedUrl)

        // The chrome client is called with a title as a loaded page would, and that title must
        // replace the bar's text and show the bar.
        web.webChromeClient.onReceivedTitle(activity.webView(), "Match report")
        assertEquals("Match report", activity.titleBar.tvTitle.text.toString())
        assertEquals(View.VISIBLE, activity.titleBar.titleBar.visibility)
    }

    @Suppress("DEPRECATION")
    @Test
    fun failedLoadShowsTheErrorView_whoseButtonReloads_andTheSpinnerStopsWhenLoaded() {
        val activity = open("https://example.com/down")
        val webView = activity.webView()
        val error = activity.emptyView
        assertEquals(View.GONE, error.visibility)

        // The client's legacy error callback, with code -2, must show the error view with the
        // tip_webview_error text.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "host lookup", "https://example.com/down")
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(activity.getString(R.string.tip_webview_error), error.findViewById<TextView>(R.id.tv_tip).text.toString())

        // The retry button reloads the page exactly once and hides the error view again.
        error.findViewById<View>(R.id.rrl_refresh).performClick()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        assertEquals(View.GONE, error.visibility)

        val refresh = activity.getWebLayout().layout
        // The spinner is set on by hand so that onPageFinished must turn it off.
        refresh.isRefreshing = true
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.com/down")
        assertEquals(false, refresh.isRefreshing)
    }
}
