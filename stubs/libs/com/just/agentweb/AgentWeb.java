// Stand-in for AgentWeb 4.x (com.just.agentweb), which Maven Central does not serve: only the
// members the app calls. It puts a WebView (or the given web layout) into the parent, applies the
// settings and clients, and shows the main-frame error view when the page fails to load.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AgentWeb {

    private final WebView webView;
    private final View errorView;

    private AgentWeb(AgentBuilder builder) {
        FrameLayout frame = new FrameLayout(builder.activity);
        View web;
        if (builder.webLayout != null) {
            web = builder.webLayout.getLayout();
            webView = builder.webLayout.getWebView();
        } else {
            web = webView = new WebView(builder.activity);
        }
        frame.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        errorView = builder.errorView;
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
            frame.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        builder.parent.addView(frame, builder.index, builder.params);
        if (builder.settings != null) builder.settings.toSetting(webView);
        if (builder.webViewClient != null) {
            builder.webViewClient.agentWeb = this;
            webView.setWebViewClient(builder.webViewClient);
        }
        if (builder.webChromeClient != null) webView.setWebChromeClient(builder.webChromeClient);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    void showMainFrameError() {
        if (errorView != null) errorView.setVisibility(View.VISIBLE);
    }

    private void hideMainFrameError() {
        if (errorView != null) errorView.setVisibility(View.GONE);
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            hideMainFrameError();
            webView.loadUrl(url);
        }

        public void reload() {
            hideMainFrameError();
            webView.reload();
        }
    }

    public class WebLifeCycle {
        public void onDestroy() {
            webView.stopLoading();
            webView.destroy();
        }
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams params;
        private IWebLayout<?, ?> webLayout;
        private IAgentWebSettings settings;
        private View errorView;
        private WebViewClient webViewClient;
        private WebChromeClient webChromeClient;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
            return this;
        }

        /** The stand-in draws no progress indicator. */
        public AgentBuilder closeIndicator() {
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout<?, ?> webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public AgentBuilder setMainFrameErrorView(View errorView) {
            this.errorView = errorView;
            return this;
        }

        /** The stand-in never opens other apps, which is what DISALLOW asks. */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient webChromeClient) {
            this.webChromeClient = webChromeClient;
            return this;
        }

        /**
         * Returns the builder itself rather than the library's PreAgentWeb, so in this stub no
         * views are made or added to the parent until get() is called.
         */
        public AgentBuilder createAgentWeb() {
            return this;
        }

        public AgentWeb get() {
            return new AgentWeb(this);
        }
    }
}
