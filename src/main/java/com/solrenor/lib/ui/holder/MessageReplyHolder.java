/*
 * Binds a chat row for a reply message, showing the reply's own text and, beneath it, the quoted
 * message. The content is parsed into a MessageReply. For type 16 the text comes from the parsed
 * AT message instead. Text and emoji colours follow the sender and the chat's style model.
 * addReply resolves the quoted sender's display name and hands the quoted message to
 * msgReplyFrame.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.FIMLog;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.activity.TextActivity;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.MessageReply;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageAT;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FaceManager;
import com.solrenor.lib.ui.DoubleClickListener;
import com.velvera.base.adapter.BaseAdapter;

/**
 * 引用类
 */
public class MessageReplyHolder extends MessageContentHolder {
    TextView msgBodyText;

    public MessageReplyHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void layoutViews(Message msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(final Message msg, final int position) {
        msgBodyText.setVisibility(View.VISIBLE);
        /**
         * 文字信息处理
         */
        ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        // The sender's own messages get white text. Other people's get white in style model 1 and
        // fontColor otherwise.
        if (msg.getIsSelf()) {
            msgBodyText.setTextColor(ColorUtils.getColor(R.color.white));
        } else {
            if (currentChatInfo.getStyleModel() == 1) {
                msgBodyText.setTextColor(ColorUtils.getColor(R.color.white));
            } else {
                msgBodyText.setTextColor(ColorUtils.getColor(R.color.fontColor));
            }
        }

        // If the content does not parse as a reply, nothing below runs and the text views keep
        // what the recycled row showed.
        MessageReply messageReply = EntityUtil.getMessageReply(msg.getContent());
        if (null == messageReply) {
            return;
        }
        if (messageReply.getContent() != null) {
            String content = messageReply.getContent();
            // For type 16, the parsed AT message's text replaces the reply text. If parsing fails,
            // the reply text is kept.
            if (msg.getMsgtype() == 16) {
                MessageAT messageAT = EntityUtil.getATMessage(msg);
                if (messageAT != null) {
                    content = messageAT.getContent();
                }
            }
            // The emoji text colour passed here is chosen only from the style model: white for
            // style 1 and darkColor2 otherwise.
            if (currentChatInfo.getStyleModel() == 1) {
                int color = ColorUtils.getColor(R.color.white);
                FaceManager.handlerEmojiText(this.msgBodyText, content, false, color);
            } else {
                int color = ColorUtils.getColor(R.color.darkColor2);
                FaceManager.handlerEmojiText(this.msgBodyText, content, false, color);
            }
            // A double tap opens the displayed text in TextActivity. A single tap does nothing.
            String finalStr = content;
            this.msgContentFrame.setOnClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View view) {
                    TextActivity.start(finalStr);
                }

                @Override
                public void onSingleClick(View view) {

                }
            });

        }

        /**
         * 添加引用信息
         */
        if (messageReply.getMessage() != null) {
            addReply(messageReply.getMessage());
        }

    }

    private void addReply(Message reply) {
        ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (currentChatInfo == null) {
            return;
        }
        String showName = FIMManager.getInstance().getShowName(reply.getUid(), currentChatInfo.getChatId());
        // If the chat has no display name for the quoted sender, the nickname stored on the quoted
        // message is used.
        if (showName.isEmpty()) {
            showName = reply.getNickname();
        }
        FIMLog.e("Holder", showName);
        // The resolved name is written onto the quoted message before it is passed to
        // msgReplyFrame, so the frame shows that name.
        reply.setNickname(showName);
        msgReplyFrame.setVisibility(View.VISIBLE);
        if (currentChatInfo.getStyleModel() == 1) {
            msgReplyFrame.setBackgroundResource(R.drawable.shape_fr_chat_reply_dark);
        } else {
            msgReplyFrame.setBackgroundResource(R.drawable.shape_fr_chat_reply);
        }
        msgReplyFrame.setMessage(reply);
        // The quoted message is shown here without a close control.
        msgReplyFrame.showClose(false);
    }

    @Override
    public int getVariableLayout() {
        // The reply row uses the plain text layout, which must contain the msg_body_tv looked up
        // in initVariableViews.
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = getTextView(R.id.msg_body_tv);
    }
}
