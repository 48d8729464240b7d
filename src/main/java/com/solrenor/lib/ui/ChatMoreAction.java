package com.solrenor.lib.ui;

import android.view.View;

/**
 * One entry of the "more" panel of the input bar: icon, label and what a tap does.
 */
public class ChatMoreAction {

    private final int iconRes;
    private final String title;
    private final View.OnClickListener listener;

    public ChatMoreAction(int iconRes, String title, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.title = title;
        this.listener = listener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
