/*
 * Binds a msgtype 10013 message whose content parses into a MessageCopy carrying display text and
 * an id. It shows the text with emoji handling, opens the full text on double tap, and copies the
 * id to the clipboard when the animated copy icon is tapped. Text colour follows the sender and
 * the chat's style model. When parsing fails, the text and both click listeners are cleared, so
 * the row keeps nothing from an earlier bind.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.bumptech.glide.Glide;
import com.solrenor.R;
import com.solrenor.lib.activity.TextActivity;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.MessageCopy;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FaceManager;
import com.solrenor.lib.ui.DoubleClickListener;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.adapter.BaseAdapter;
import com.velvera.base.util.ClipboardUtils;

public class MessageCopyHolder extends MessageContentHolder {

    /**
     * Assigned in initVariableViews, which the base constructor calls, so both are set before any
     * bind.
     */
    TextView msgBodyText;
    ImageView imgCopy;

    public MessageCopyHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    /**
     * Only delegates; all shared layout happens in MessageContentHolder.
     */
    @Override
    public void layoutViews(Message message, int position) {
        super.layoutViews(message, position);
    }

    @Override
    public void layoutVariableViews(final Message message, int position) {

        switch (message.getMsgtype()) {
            case 10013: {
                msgBodyText.setVisibility(View.VISIBLE);
                if (message.getIsSelf()) {
                    msgBodyText.setTextColor(ColorUtils.getColor(R.color.white));
                } else {
                    final ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
                    // Style model 1 uses white received text to match the dark bubble.
                    if (currentChatInfo.getStyleModel() == 1) {
                        msgBodyText.setTextColor(ColorUtils.getColor(R.color.white));
                    } else {
                        msgBodyText.setTextColor(ColorUtils.getColor(R.color.fontColor));
                    }
                }
                MessageCopy messageCopy = EntityUtil.getCopyMessage(message.getContent());

                // If parsing fails, the text and listeners of the previous bind are cleared.
                if (messageCopy == null) {
                    msgBodyText.setText("");
                    msgContentFrame.setOnClickListener(null);
                    imgCopy.setOnClickListener(null);
                } else {

                    final String content = messageCopy.getContent();

                    // White for the sender's own bubble and font_blue for received ones; this
                    // colour is passed to FaceManager along with the text.
                    int color = ColorUtils.getColor(message.getIsSelf() ? R.color.white : R.color.font_blue);
                    FaceManager.handlerEmojiText(msgBodyText, content, false, color);
                    // Only a double tap opens the full text in TextActivity. Single taps do
                    // nothing, leaving long-press to the frame handler from MessageEmptyHolder.
                    msgContentFrame.setOnClickListener(new DoubleClickListener() {
                        @Override
                        public void onDoubleClick(View view) {
                            TextActivity.start(content);
                        }

                        @Override
                        public void onSingleClick(View view) {
                        }
                    });

                    // The copy icon's GIF is loaded from the app's assets on every bind.
                    Glide.with(imgCopy)
                            .asGif()
                            .load("file:///android_asset/copyid.gif")
                            .into(imgCopy);
                    imgCopy.setOnClickListener((view) -> {
                        // Copies the parsed id, not the displayed text.
                        ClipboardUtils.copyText(messageCopy.id);
                        ToastUtil.toastShortMessage(R.string.copy_success);
                    });
                }
            }
            default:
                return;
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_item_copy;
    }

    /**
     * Runs from the MessageEmptyHolder constructor after the copy layout has been inflated into
     * the frame.
     */
    @Override
    public void initVariableViews() {
        msgBodyText = getTextView(R.id.msg_body_tv);
        imgCopy = getImageView(R.id.imgCopy);
    }
}
