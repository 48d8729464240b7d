// Stand-in for AgentWeb 4.x (com.just.agentweb), which Maven Central does not serve: only the
// members the app calls. A failed main page shows AgentWeb's error view.
package com.just.agentweb;

import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {

    AgentWeb agentWeb;

    // The platform calls this for the main frame only (directly before API 23, through the
    // WebResourceRequest overload after).
    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (agentWeb != null) agentWeb.showMainFrameError();
    }
}
