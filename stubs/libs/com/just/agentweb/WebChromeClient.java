// Stand-in for AgentWeb 4.x (com.just.agentweb), which Maven Central does not serve: only the
// members the app calls.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
