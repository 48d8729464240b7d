/*
 * A horizontal bar that shows a quoted message as "nickname: summary", with an optional close
 * image. The constructor builds the views in code. setMessage stores the message and renders its
 * text, and showClose toggles the close image. Both click handlers forward to the single listener
 * set with setOnReplyListener. The static summary turns any message into display text according to
 * its msgtype, and other code can call it without a layout.
 */
package com.solrenor.lib.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.MessageReply;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageAT;
import com.solrenor.lib.entity.MessageInfo;
import com.solrenor.lib.ui.adapter.MessageListAdapter;

/**
 * The quoted message of a reply ("name: text"), with a close button while composing.
 */
public class ReplyLayout extends LinearLayout {

    /**
     * Taps are forwarded here: the quoted text reports the stored message, and the close image
     * reports a close.
     */
    public interface OnReplyListener {
        void onMessageClick(Message message);

        void onCloseClick();
    }

    private final TextView textView;
    private final ImageView closeView;
    private Message msg;
    private OnReplyListener listener;

    public ReplyLayout(Context context) {
        this(context, null);
    }

    /**
     * The one-argument constructor delegates here with null attrs.
     */
    public ReplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 6 dp converted to pixels and truncated. For example, density 2.75 gives
        // 16 px.
        int padding = (int) (getResources().getDisplayMetrics().density * 6);
        textView = new TextView(context);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(getResources().getColor(R.color._878787));
        textView.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 lets the text take all the space the close image leaves.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        closeView = new ImageView(context);
        closeView.setImageResource(R.mipmap.ic_reply_close);
        closeView.setPadding(padding, padding, padding, padding);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(v -> {
            // A tap with no listener, or before any message is set, does nothing.
            if (listener != null && msg != null) {
                listener.onMessageClick(msg);
            }
        });
        closeView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCloseClick();
            }
        });
    }

    public void setMessage(Message message) {
        msg = message;
        // A null message clears the text, and summary is only reached for non-null messages. For a
        // nickname N and a type-2 message, the text is "N: " followed by the voice label in
        // brackets.
        textView.setText(message == null ? "" : message.getNickname() + ": " + summary(message));
    }

    public Message getMsg() {
        return msg;
    }

    public void showClose(boolean show) {
        closeView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnReplyListener(OnReplyListener listener) {
        this.listener = listener;
    }

    /**
     * The message as one line of text: the text of text messages, else its kind in brackets.
     */
    public static String summary(Message message) {
        // The message must be non-null. Media, card and call types show their localized label in
        // brackets. Mention and reply types unpack their content and fall back to the raw content
        // when the helper returns null. Any other type shows the content as-is.
        switch (message.getMsgtype()) {
            case 2:
                return "[" + FUIKit.getString(R.string.im_voice) + "]";
            case 3:
                return "[" + FUIKit.getString(R.string.tokeVideo) + "]";
            case 4:
                return "[" + FUIKit.getString(R.string.photoAction) + "]";
            case 7:
                return "[" + FUIKit.getString(R.string.memberCards) + "]";
            case 15:
                // A file message appends the file name after the label, or nothing after the space
                // when the info is missing.
                MessageInfo info = message.getMessageInfo();
                return "[" + FUIKit.getString(R.string.im_file) + "] " + (info == null ? "" : info.getFilename());
            case 16:
                MessageAT at = EntityUtil.getATMessage(message);
                return at == null ? message.getContent() : at.getContent();
            case MessageListAdapter.MSG_TYPE_REPLY:
                MessageReply reply = EntityUtil.getMessageReply(message.getContent());
                return reply == null ? message.getContent() : reply.getContent();
            case MessageListAdapter.MSG_TYPE_CALL:
                return "[" + FUIKit.getString(R.string.im_voice_call) + "]";
            default:
                return message.getContent();
        }
    }
}
