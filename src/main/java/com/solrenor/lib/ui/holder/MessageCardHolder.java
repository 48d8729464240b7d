/*
 * Binds a contact-card message (msgtype 7). It parses the card from the message content, shows the
 * avatar and nickname, and opens that member's detail page on tap. Because it runs after
 * MessageContentHolder.layoutViews, the background set here replaces the generic bubble background
 * chosen there, picking dark or light and left or right variants.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.im.detail.MemberDetailActivity;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.MessageCard;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.ui.action.ActionManager;
import com.solrenor.lib.utils.ImageLoadUtil;
import com.velvera.base.adapter.BaseAdapter;

public class MessageCardHolder extends MessageContentHolder {

    private ImageView mHeaderView;
    private TextView mNameTextView;
    private View mDividerLine;
    private View mCardLayout;

    public MessageCardHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_card;
    }

    @Override
    public void initVariableViews() {
        mHeaderView = getImageView(R.id.imgHead);
        mNameTextView = getTextView(R.id.tvName);
        mDividerLine = getView(R.id.dividerLine);
        mCardLayout = getView(R.id.cardLayout);
    }

    @Override
    public void layoutVariableViews(final Message message, int position) {

        switch (message.getMsgtype()) {
            case 7:
                // A content string that does not parse returns early, leaving the views as an
                // earlier bind set them.
                MessageCard messageCard = EntityUtil.getMessageCard(message.getContent());

                if (messageCard == null) {
                    return;
                }

                // The default_head resource is passed to the loader together with the card's head
                // URL.
                ImageLoadUtil.loadRoundImage(mHeaderView, messageCard.getHeadurl(), 8, R.mipmap.default_head);
                mNameTextView.setText(messageCard.getNickname());

                mCardLayout.setOnClickListener((view) -> {
                    // The card's fid goes in the second argument with 0L as the first. This is the
                    // reverse of how MessageContentHolder opens a sender's page by uid.
                    MemberDetailActivity.Companion.start(view.getContext(), 0L, messageCard.getFid(), "");
                });
                //名片按钮样式处理
                final ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
                // Style model 1 picks the dark drawables, a white name and a separate divider
                // colour. In both styles, sent cards use their own card-specific right-hand
                // drawable.
                if (currentChatInfo.getStyleModel() == 1) {

                    if(message.getIsSelf()){
                        msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_card_right_dark);
                    } else {
                        msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_left_dark);
                    }

                    mNameTextView.setTextColor(ColorUtils.getColor(R.color.white));
                    mDividerLine.setBackgroundColor(ColorUtils.getColor(R.color._19EEEEEE));
                } else {

                    if(message.getIsSelf()){
                        msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_card_right);
                    } else {
                        msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_left);
                    }

                    mNameTextView.setTextColor(ColorUtils.getColor(R.color.fontColor));
                    mDividerLine.setBackgroundColor(ColorUtils.getColor(R.color.dividerColor));
                }

                // The card layout gets the same long-press action as the bubble frame set in
                // MessageEmptyHolder, so long-pressing the card itself still opens the message
                // actions.
                mCardLayout.setOnLongClickListener((view) -> {
                    ActionManager.getInstance().onMessageClick(view, message);
                    return true;
                });

                break;
        }
    }
}
