package com.velvera.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.just.agentweb.WebChromeClient;
import com.velvera.base.R;
import com.velvera.base.net.HideElementManager;
import com.velvera.base.widget.AgentWebSettings;
import com.velvera.base.widget.RefreshableWebLayout;
import com.velvera.base.widget.WebRootView;

public class WebViewActivity extends BaseTitleBarActivity {

    public static final int WEB_VIEW_CODE = 1735277882;

    private RefreshableWebLayout webLayout;
    private AgentWeb agentWeb;
    private View emptyView, loadingView;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there.
     */
    private Handler handler = new Handler();

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base class content stub; the findViewById calls below search this
        // layout.
        setContentView(R.layout.activity_web_view);
        WebRootView container = (WebRootView) findViewById(R.id.container);
        loadingView = findViewById(R.id.loading);
        // Parent index 0 with -1,-1 (MATCH_PARENT) params puts the web view first in the container
        // and makes it fill the container.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, 0, new FrameLayout.LayoutParams(-1, -1))
                .closeIndicator()
                .setWebLayout(getWebLayout())
                .setAgentWebWebSettings(new AgentWebSettings(this))
                .setMainFrameErrorView(getEmptyView())
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .setWebViewClient(new SslErrorWebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Drops any pending delayed hide from the previous page, so it cannot hide
                        // the overlay for this new load.
                        handler.removeCallbacksAndMessages(null);
                        loadingView.setVisibility(View.VISIBLE);
                        // The overlay is 56dp for URLs that contain this path and 40dp for all
                        // others; at 3x density that is 168px versus 120px.
                        if (url != null && url.contains("m.zhibo8.cc/news/web")) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                            params.height = SizeUtils.dp2px(56);
                            loadingView.setLayoutParams(params);
                        } else {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingView.getLayoutParams();
                            params.height = SizeUtils.dp2px(40);
                            loadingView.setLayoutParams(params);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //这里拦截url跳转
                        if (startTaoBao(url)) {
                            // Returning true tells the WebView the URL is consumed, so the page
                            // does not navigate.
                            return true;
                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        //这里拦截url
                        String url = request.getUrl().toString();
                        // Applies the same check in the request-based overload that newer WebView
                        // versions call.
                        if (startTaoBao(url)) {
                            return true;
                        }

                        return super.shouldOverrideUrlLoading(view, request);
                    }

                    @Override
                    public void onPageCommitVisible(WebView view, String url) {
                        super.onPageCommitVisible(view, url);
                        hideElements(url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        if (webLayout != null) {
                            // Stops the pull-to-refresh spinner that a swipe started.
                            webLayout.getLayout().setRefreshing(false);
                        }
                        hideElements(url);
                        // The runnable captures url; onPageStarted removes it if another load
                        // begins within 200 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideElements(url);
                                loadingView.setVisibility(View.GONE);
                            }
                        }, 200);
                    }

                })
                .setWebChromeClient(new WebChromeClient() {
                    public static final int CHROME_CLIENT_CODE = 1788972951;

                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Goes through the overridden setTitle, so the bar shows the page title
                        // and is hidden when the title is empty.
                        setTitle(title);
                    }
                })
                .createAgentWeb()
                .get();
        // Nothing loads when the extra is missing or empty, so the page stays blank.
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            agentWeb.getUrlLoader().loadUrl(url);
        }
    }

    public RefreshableWebLayout getWebLayout() {
        // Built once; the builder calls this during onCreate, and a swipe reloads the current page
        // through agentWeb.
        if (webLayout == null) {
            webLayout = new RefreshableWebLayout(this);
            webLayout.getLayout().setOnRefreshListener(this::refresh);
        }
        return webLayout;
    }

    private void refresh() {
        // Both the swipe listener and the error view's retry button call this, so agentWeb must
        // already exist.
        agentWeb.getUrlLoader().reload();
    }

    public View getEmptyView() {
        if (emptyView == null) {
            // Inflated with no parent because AgentWeb attaches it as the main-frame error view.
            emptyView = LayoutInflater.from(this).inflate(R.layout.layout_no_data_refresh, null);
            emptyView.findViewById(R.id.iv_empty).setVisibility(View.VISIBLE);
            ((TextView) emptyView.findViewById(R.id.tv_tip)).setText(R.string.tip_webview_error);
            emptyView.findViewById(R.id.rrl_refresh).setOnClickListener(this::refresh);
        }
        return emptyView;
    }

    private void refresh(View v) {
        refresh();
    }

    public void hideElements(String url) {
        HideElementManager.INSTANCE.hideElement(agentWeb, url);
    }

    @Override
    protected void onTitleBarCreated(View view) {
        super.onTitleBarCreated(view);
        // Replaces the base listener that calls onBackPressed, so the icon finishes the activity
        // without stepping back through web history.
        titleBar.getIvBack().setOnClickListener(this::exit);
    }

    private void exit(View v) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first; when it handles the key, the activity does not see it.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when agentWeb.back() reports that it did not handle the back
        // step.
        if (!agentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed hide so it cannot touch views after destruction; the web
        // lifecycle is torn down before super.onDestroy.
        handler.removeCallbacksAndMessages(null);
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    private boolean startTaoBao(String url) {
        // Null or empty URLs are never intercepted.
        if (TextUtils.isEmpty(url)) return false;
        //这里拦截url跳转
        System.out.println(url);
        if (url.startsWith("tbopen://")) {
            if (lookup(url)) {
                return true;
            }
        }

        return false;
    }

    private boolean lookup(String uri) {
        try {
            PackageManager pm = getPackageManager();
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing component and selector limits the launch to activities
            // that accept browsable links, whatever target the URI named.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // Launches only if some activity resolves; otherwise false lets the WebView handle the
            // URL itself.
            if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
