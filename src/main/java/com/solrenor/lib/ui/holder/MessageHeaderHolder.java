/*
 * Shows or hides the loading spinner in the list's header row. The caller sets the flag with
 * setLoadingStatus before the row is bound; layoutViews ignores the message and position and looks
 * up the progress bar on every bind.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.ProgressBar;

import com.solrenor.R;
import com.solrenor.lib.entity.Message;
import com.velvera.base.adapter.BaseAdapter;

/**
 * 消息顶部进度条
 */
public class MessageHeaderHolder extends MessageBaseHolder {
    private boolean          mLoading;

    public MessageHeaderHolder(View itemView, BaseAdapter baseAdapter) {
        super(itemView, baseAdapter);
    }

    public void setLoadingStatus(boolean isLoading) {
        mLoading = isLoading;
    }

    @Override
    public void layoutViews(Message msg, int position) {
        ProgressBar progressBar = itemView.findViewById(R.id.progress);
        if (mLoading) {
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }
}
