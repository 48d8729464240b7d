/*
 * Base of the message list's row holders: each subclass draws one message at a position, with the
 * message-list adapter at hand.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;

import com.solrenor.lib.entity.Message;
import com.solrenor.lib.ui.adapter.MessageListAdapter;
import com.velvera.base.adapter.BaseAdapter;

/**
 * A row of the message list.
 */
public abstract class MessageBaseHolder extends BaseAdapter.BaseViewHolder {

    protected MessageListAdapter mAdapter;

    public MessageBaseHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
        // Throws ClassCastException if the holder is given any other adapter.
        mAdapter = (MessageListAdapter) adapter;
    }

    public abstract void layoutViews(Message msg, int position);
}
