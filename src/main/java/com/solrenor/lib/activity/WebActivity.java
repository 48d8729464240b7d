/*
 * Opens a URL in the base WebViewActivity, passing it under the "url" extra along with a showTitle
 * flag. Titles set on this activity go through the setTitle override, which swaps them for an
 * empty string unless the flag was true; onCreate clears the title once after the base class has
 * set it up.
 */
package com.solrenor.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvera.base.activity.WebViewActivity;

/**
 * An in-app web page; with showTitle the bar shows the page's title, without it the page fills
 * the screen.
 */
public class WebActivity extends WebViewActivity {

    private static final String EXTRA_SHOW_TITLE = "showTitle";

    public static void start(Context context, String url) {
        start(context, url, false);
    }

    public static void start(Context context, String url, boolean showTitle) {
        Intent intent = new Intent(context, WebActivity.class)
                .putExtra("url", url)
                .putExtra(EXTRA_SHOW_TITLE, showTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("");
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(getIntent().getBooleanExtra(EXTRA_SHOW_TITLE, false) ? title : "");
    }
}
