/*
 * Fills the parts of a chat row shared by every content type: avatar side, sender name and role
 * badge, bubble background, send status, read receipt, and the click handlers on the avatars and
 * the retry icon. layoutViews first lets MessageEmptyHolder set the time header and long-press,
 * then lays out these shared views. Last, it calls layoutVariableViews so the subclass can fill
 * and restyle the bubble content. Sent messages go on the right and received ones on the left. The
 * current ChatInfo from ChatManagerKit decides group behaviour and the dark style.
 */
package com.solrenor.lib.ui.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.im.detail.MemberDetailActivity;
import com.solrenor.im.groupdetail.ChatMemberDetailActivity;
import com.solrenor.lib.FIMLog;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.db.UserManager;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FIMUtils;
import com.solrenor.lib.ui.action.MessageAction;
import com.solrenor.lib.ui.action.UserLongClickAction;
import com.solrenor.lib.ui.gatherimage.UserIconView;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.adapter.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageContentHolder extends MessageEmptyHolder {

    public UserIconView leftUserIcon;
    public UserIconView rightUserIcon;
    public TextView usernameText;
    //状态显示
    public LinearLayout msgContentLinear;
    public ImageView statusImage;
    public ProgressBar sendingProgress;
    public ImageView isReadImage;
    public TextView unreadAudioText;

    public LinearLayout msgReplyLayout;

    public MessageContentHolder(View itemView, BaseAdapter adapter) {
        // The super constructor already runs initVariableViews before these fields are assigned,
        // so subclasses must not read them there.
        super(itemView, adapter);
        leftUserIcon = (UserIconView) getView(R.id.left_user_icon_view);
        rightUserIcon = (UserIconView) getView(R.id.right_user_icon_view);
        usernameText = getTextView(R.id.user_name_tv);
        msgContentLinear = (LinearLayout) getView(R.id.msg_content_ll);
        statusImage = getImageView(R.id.message_status_iv);
        sendingProgress = (ProgressBar) getView(R.id.message_sending_pb);
        isReadImage = getImageView(R.id.is_read_tv);
        unreadAudioText = getTextView(R.id.audio_unread);
        msgReplyLayout = (LinearLayout) getView(R.id.lvReplyLayout);
    }

    /**
     * Called at the end of layoutViews, and only when a current chat exists.
     */
    public abstract void layoutVariableViews(Message msg, int position);

    @Override
    public void layoutViews(Message message, int position) {
        super.layoutViews(message, position);

        final UserIconView leftIcon = (UserIconView) getView(R.id.left_user_icon_view);
        final UserIconView rightIcon = (UserIconView) getView(R.id.right_user_icon_view);
        final ImageView userIcon = (ImageView) getView(R.id.user_icon_iv);
        final TextView name = getTextView(R.id.user_name_tv);
        // The cached chat user's head URL takes precedence over the one carried in the message.
        List<Object> iconUrlList = new ArrayList<>();
        User chatUser = UserManager.getInstance().getChatUser(message.getUid());
        if (chatUser != null) {
            iconUrlList.add(chatUser.getHeadUrl());
        } else {
            iconUrlList.add(message.getHeadurl());
        }
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        // Without a current chat the method stops here, so status views, listeners and
        // layoutVariableViews are all skipped for this bind.
        if (null == chatInfo) {
            FIMLog.i("TAG", "chatInfo=====is ll");
            return;
        }

        if (message.getIsSelf()) {
            rightIcon.setIconUrls(iconUrlList);
            rightIcon.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the unused avatar's space in the row.
            leftIcon.setVisibility(View.INVISIBLE);
            name.setGravity(Gravity.RIGHT);

            if (chatInfo.getStyleModel() == 1) {
                msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_right_dark);
            } else {
                msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_right);
            }

            name.setVisibility(View.GONE);
            userIcon.setVisibility(View.GONE);
        } else {
            leftIcon.setIconUrls(iconUrlList);
            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.INVISIBLE);
            name.setGravity(Gravity.LEFT);

            if (chatInfo.getStyleModel() == 1) {
                msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_left_dark);
            } else {
                msgContentFrame.setBackgroundResource(R.drawable.shape_fr_chat_left);
            }
            // In group chats, received messages show the member's display name, plus a badge when
            // the group info is available.
            if (chatInfo.isGroup()) {
                name.setText(FIMManager.getInstance()
                        .getShowName(message.getUid(),
                                chatInfo.getChatId()));
                name.setVisibility(View.VISIBLE);
                leftIcon.setVisibility(View.VISIBLE);
                //默认群成员
                userIcon.setVisibility(View.GONE);
                Group group = FIMManager.getInstance().getGroupsInfo(chatInfo.getChatId());
                if (group != null) {
                    // The host or admin badge takes precedence. The VIP badge is checked only
                    // otherwise, by looking for the uid as a string in the white list; with
                    // neither, the icon stays GONE from above.
                    if (UserData.INSTANCE.isHostUser(group, message.getUid()) ||
                            UserData.INSTANCE.isAdminUser(group, message.getUid())) {
                        //群主或管理员标识
                        userIcon.setImageResource(R.mipmap.ic_vip_room_6);
                        userIcon.setVisibility(View.VISIBLE);
                    } else if (group.getWhite_uids() != null && group.getWhite_uids().contains("" + message.getUid())) {
                        //vip标识
                        userIcon.setImageResource(R.mipmap.ic_vip_room_7);
                        userIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                name.setVisibility(View.GONE);
                leftIcon.setVisibility(View.VISIBLE);
            }
        }
        // 默认不显示发送中和重发
        sendingProgress.setVisibility(View.GONE);
        // The audio badge is reset here; MessageAudioHolder shows it again for unread received
        // clips.
        getTextView(R.id.audio_unread).setVisibility(View.GONE);
        getImageView(R.id.message_status_iv).setVisibility(View.GONE);

        // 如果是自己发送的消息或者自己发送失败的消息，需要判断状态
        if (message.getIsSelf()) {
            // 如果正在发送中则开启发送中的按钮
            if (message.getStatus() == 1) {
                sendingProgress.setVisibility(View.VISIBLE);
            } else {
                // 不是正在发送中转圈消失
                sendingProgress.setVisibility(View.GONE);
            }
        } else {
            sendingProgress.setVisibility(View.GONE);
        }
        // Read receipts show only for sent messages with status 2 in one-to-one chats; group chats
        // hide the icon.
        if (message.getIsSelf() && message.getStatus() == 2) {
            if (!chatInfo.isGroup()) {

                LinearLayout.LayoutParams unLp = (LinearLayout.LayoutParams) isReadImage.getLayoutParams();
                unLp.gravity = Gravity.CENTER_VERTICAL;
                isReadImage.setLayoutParams(unLp);

                isReadImage.setVisibility(View.VISIBLE);
                // getIsRead 1 means read, matching READ in MessageAudioHolder.
                if(message.getIsRead() == 1){
                    isReadImage.setImageResource(R.mipmap.ic_read);
                } else {
                    isReadImage.setImageResource(R.mipmap.ic_unread);
                }
            } else {
                isReadImage.setVisibility(View.GONE);
            }
        } else {
            isReadImage.setVisibility(View.GONE);
        }

        // This block runs after the ones above and overrides them: status 3 shows the retry icon
        // and hides both the progress bar and the receipt.
        if (message.getIsSelf()) {
            if (message.getStatus() == 3) {
                statusImage.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
                isReadImage.setVisibility(View.GONE);
            } else if (message.getStatus() == 1) { //发送中
                // msgtime is in seconds. A message still in status 1 more than 60 seconds after
                // its msgtime is shown like a failed one: sent at T and bound at T+61, it shows
                // the retry icon.
                if (System.currentTimeMillis() / 1000 - message.getMsgtime() > 60) {
                    statusImage.setVisibility(View.VISIBLE);
                    sendingProgress.setVisibility(View.GONE);
                    isReadImage.setVisibility(View.GONE);
                }
            } else if (message.getStatus() == 2) {//发送成功
                // After more than 600 seconds, a status-2 message gets the read image whatever
                // getIsRead says. In a group the icon stays GONE, so only its image changes.
                if (System.currentTimeMillis() / 1000 - message.getMsgtime() > 600) { //10分钟认为都已读
                    isReadImage.setImageResource(R.mipmap.ic_read);
                }
            } else {

            }
        }

        if (message.getIsSelf()) {
            // Removing and re-adding the frame puts it last in the row for sent messages, after
            // the status views, and first for received ones.
            msgContentLinear.removeView(msgContentFrame);
            msgContentLinear.addView(msgContentFrame);
            msgContentLinear.setGravity(Gravity.RIGHT);

            msgReplyLayout.setGravity(Gravity.RIGHT);
        } else {
            msgContentLinear.removeView(msgContentFrame);
            msgContentLinear.addView(msgContentFrame, 0);
            msgContentLinear.setGravity(Gravity.LEFT);

            msgReplyLayout.setGravity(Gravity.LEFT);
        }
        msgContentLinear.setVisibility(View.VISIBLE);

        //弹出个人详情界面
        leftIcon.setOnClickListener((view) -> {
            // Chat rooms open the room member page, with the chat id narrowed to int.
            if (chatInfo.isChatRoom()) {
                ChatMemberDetailActivity.Companion.start(view.getContext(), message.getUid(), (int) chatInfo.getChatId());
            } else {

                // For other groups, look_limits decides who may open a profile: 1 allows only the
                // host, 2 the host or an admin, and any other value everyone. If the group info is
                // not loaded, the tap does nothing.
                if (FIMUtils.isGroup(message.getChatkey())) {
                    Group group = FIMManager.getInstance().getGroupsInfo(message.getChatkey());
                    if (group == null) {
                        return;
                    }
                    if (group.getLook_limits() == 1 && !(UserData.INSTANCE.isHost(group))) {
                        ToastUtil.toastShortMessage(R.string.adminClosePermission);
                        return;
                    }
                    if (group.getLook_limits() == 2 && !UserData.INSTANCE.isAdmin(group) &&
                            !UserData.INSTANCE.isHost(group)) {
                        ToastUtil.toastShortMessage(R.string.adminClosePermission);
                        return;
                    }
                }
                MemberDetailActivity.Companion.start(view.getContext(), message.getUid(), 0L, "");
            }
        });

        // Tapping the right-hand avatar opens the detail page with no permission checks.
        rightIcon.setOnClickListener((view) -> {
            MemberDetailActivity.Companion.start(view.getContext(), message.getUid(), 0L, "");
        });

        leftIcon.setOnLongClickListener((view) -> {
            UserLongClickAction.getInstance().onUserLongClick(view, message.getUid());
            return true;
        });

        // The status icon is the retry control; tapping it resends the message through
        // MessageAction.
        statusImage.setOnClickListener((view) -> {
            MessageAction messageAction = MessageAction.getInstance();
            messageAction.sendMessageAgain(message);
        });

        // Runs last, so the subclass can override the background and colours set above.
        layoutVariableViews(message, position);

    }
}
