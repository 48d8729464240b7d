/*
 * Compares uptime between taps. A tap within 300 ms of the last single tap is a double tap and
 * resets the timer, so a third quick tap counts as single again. The first tap of each pair still
 * fires onSingleClick.
 */
package com.solrenor.lib.ui;

import android.os.SystemClock;
import android.view.View;

/**
 * Tells a double tap (two taps within 300 ms) from a single one.
 */
public abstract class DoubleClickListener implements View.OnClickListener {

    private static final long DOUBLE_TAP_MS = 300;
    private long lastClick;

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < DOUBLE_TAP_MS) {
            lastClick = 0;
            onDoubleClick(v);
        } else {
            lastClick = now;
            onSingleClick(v);
        }
    }

    public abstract void onDoubleClick(View v);

    public abstract void onSingleClick(View v);
}
