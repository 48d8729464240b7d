/*
 * A RecyclerView given a top-to-bottom vertical LinearLayoutManager at construction, whose
 * setAdapter takes only a MessageListAdapter and then calls the subclass hook postSetAdapter. The
 * listener fields are held for subclasses; none is read here.
 */
package com.solrenor.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.lib.ui.adapter.MessageListAdapter;

/**
 * The message list: a vertical list that MessageLayout fills with a MessageListAdapter.
 */
public abstract class MessageLayoutUI extends RecyclerView {

    protected MessageLayout.OnEmptySpaceClickListener mEmptySpaceClickListener;
    protected MessageLayout.OnLoadMoreHandler mHandler;
    protected MessageLayout.OnScrollBottomHandler mScrollBottomHandler;

    public MessageLayoutUI(Context context) {
        this(context, null);
    }

    public MessageLayoutUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayoutUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    public void setAdapter(MessageListAdapter adapter) {
        super.setAdapter(adapter);
        // Called after super.setAdapter, so the hook runs with the adapter already attached.
        postSetAdapter(adapter);
    }

    protected abstract void postSetAdapter(MessageListAdapter adapter);
}
