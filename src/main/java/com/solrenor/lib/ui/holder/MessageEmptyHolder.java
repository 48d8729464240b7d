/*
 * Base holder that shows the time header, wires long-press on the bubble frame to ActionManager,
 * and inflates the subclass's content layout into that frame once. The constructor calls
 * getVariableLayout and initVariableViews before any subclass constructor body or field
 * initializer runs. Subclasses must therefore look views up only in initVariableViews and must not
 * give those fields initial values, which would overwrite them.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.ui.action.ActionManager;
import com.solrenor.lib.ui.view.ReplyLayout;
import com.solrenor.lib.utils.DateTimeUtil;
import com.velvera.base.adapter.BaseAdapter;

import java.util.Date;

public abstract class MessageEmptyHolder extends MessageBaseHolder {

    public static final int EMPTY_HOLDER_FLAG = 2118256169;

    public TextView chatTimeText;
    public FrameLayout msgContentFrame;
    public ReplyLayout msgReplyFrame;

    public MessageEmptyHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
        chatTimeText = getTextView(R.id.chat_time_tv);
        msgContentFrame = (FrameLayout) getView(R.id.msg_content_fl);
        msgReplyFrame = (ReplyLayout) getView(R.id.msg_content_yy);
        initVariableLayout();
    }

    @Override
    public void layoutViews(final Message message, final int position) {

        // msgtime is in seconds. The header shows for the first row, when the previous item is
        // null, or when the gap is at least 300 seconds: with the previous message at 1000, a
        // message at 1299 hides it and one at 1300 shows it.
        Date date = new Date(message.getMsgtime() * 1000L);
        if (position > 0) {
            Message prev = mAdapter.getItem(position - 1);
            if (prev != null) {
                long diff = message.getMsgtime() - prev.getMsgtime();
                if (diff >= 300) {
                    chatTimeText.setVisibility(View.VISIBLE);
                    chatTimeText.setText(DateTimeUtil.getTimeFormatText(date));
                } else {
                    chatTimeText.setVisibility(View.GONE);
                }
            } else {
                chatTimeText.setVisibility(View.VISIBLE);
                chatTimeText.setText(DateTimeUtil.getTimeFormatText(date));
            }
        } else {
            chatTimeText.setVisibility(View.VISIBLE);
            chatTimeText.setText(DateTimeUtil.getTimeFormatText(date));
        }

        msgContentFrame.setOnLongClickListener((view) -> {
            ActionManager.getInstance().onMessageClick(view, message);
            return true;
        });
    }

    private void setVariableLayout(int layoutId) {

        // Inflating only into an empty frame keeps the content from being added twice; the views
        // are looked up again either way.
        if (msgContentFrame.getChildCount() == 0) {
            View.inflate(itemView.getContext(), layoutId, msgContentFrame);
        }

        initVariableViews();
    }

    private void initVariableLayout() {
        // A layout id of 0 skips both inflation and initVariableViews.
        if (getVariableLayout() != 0) {
            setVariableLayout(getVariableLayout());
        }
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

}
