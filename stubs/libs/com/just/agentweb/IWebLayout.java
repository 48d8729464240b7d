// Stand-in for AgentWeb 4.x (com.just.agentweb), which Maven Central does not serve: only the
// members the app calls. A layout holding the WebView, put into the page instead of a bare one.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout<T extends ViewGroup, V extends WebView> {
    T getLayout();

    V getWebView();
}
