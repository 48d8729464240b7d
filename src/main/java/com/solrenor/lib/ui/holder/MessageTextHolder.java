/*
 * Renders a text chat message in the shared content holder. It colours the body text by sender and
 * chat style, and takes the display text out of type 16 and type 22 payloads. It turns four HTML
 * entities back into characters and passes the result to FaceManager for emoji rendering.
 * Double-tapping the text opens it in TextActivity, and a long press passes the message to
 * ActionManager.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.activity.TextActivity;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.MessageChannel;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageAT;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FaceManager;
import com.solrenor.lib.ui.DoubleClickListener;
import com.solrenor.lib.ui.action.ActionManager;
import com.velvera.base.adapter.BaseAdapter;

/**
 * 单聊、群聊界面--文本消息 viewHolder
 */
public class MessageTextHolder extends MessageContentHolder {

    /**
     * The body view is looked up in initVariableViews, and layoutVariableViews writes to it
     * without a null check.
     */
    TextView msgBodyText;

    public MessageTextHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void layoutViews(Message msg, int position) {
        super.layoutViews(msg, position);
    }


    /**
     * 文本内容
     */
    @Override
    public void layoutVariableViews(Message msg, int position) {
        // Without a current chat the method returns before touching the view, so the colour, text
        // and listeners from the previous bind stay in place.
        ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();

        if (info == null) {
            return;
        }

        msgBodyText.setVisibility(View.VISIBLE);
        // Own messages and chats whose style model is 1 get white text, and all others get
        // fontColor.
        if (msg.getIsSelf()) {
            msgBodyText.setTextColor(ColorUtils.getColor(R.color.white));
        } else if (info.getStyleModel() == 1) {
            msgBodyText.setTextColor(ColorUtils.getColor(R.color.white));
        } else {
            msgBodyText.setTextColor(ColorUtils.getColor(R.color.fontColor));

        }
        //文本内容
        if (msg.getContent() == null) {
            return;
        }
        String content = msg.getContent();
        // Type 16 content is parsed as MessageAT and type 22 content as MessageChannel. When
        // parsing returns null, the raw content is kept.
        if (msg.getMsgtype() == 16) {
            MessageAT at = EntityUtil.getATMessage(msg);
            if (at != null) {
                content = at.getContent();
            }
        } else if (msg.getMsgtype() == 22) {
            MessageChannel messageChannel = EntityUtil.getChannelMessage(msg.getContent());
            if (messageChannel != null) {
                content = messageChannel.getContent();
            }
        }
        // The entities are replaced one after another, so "a &lt;b&gt;" becomes "a <b>". The final
        // string is captured by the double-click listener below.
        final String displayContent = content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").
                replace("&#39;", "'");
        // The colour argument is white for own messages and font_blue otherwise, and it is passed
        // together with the text and the false flag.
        FaceManager.handlerEmojiText(msgBodyText, displayContent, false, ColorUtils.getColor(msg.getIsSelf() ? R.color.white :
                R.color.font_blue));

        // A new listener is set on every bind, so a double-click always opens the content of the
        // message shown now; single clicks do nothing.
        msgBodyText.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                TextActivity.start(displayContent);
            }

            @Override
            public void onSingleClick(View v) {

            }
        });

        // Returning false leaves the long press unconsumed, so other handling of the event can
        // still run after ActionManager receives the message.
        msgBodyText.setOnLongClickListener(v -> {
            ActionManager.getInstance().onMessageClick(v, msg);
            return false;
        });
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = getTextView(R.id.msg_body_tv);
    }
}
