// Stand-in for AgentWeb 4.x (com.just.agentweb), which Maven Central does not serve: only the
// members the app calls. Applies settings to the WebView AgentWeb creates.
package com.just.agentweb;

import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);
}
