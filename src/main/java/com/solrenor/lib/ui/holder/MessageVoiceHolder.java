/*
 * Renders a voice-call record in the chat list and lets the user call again from it.
 * layoutVariableViews parses the message content into a MessageVoice and places the call icon on
 * the right for the user's own records and on the left for others. It then picks a status text
 * from the recorded duration and from who acted on the call. Tapping either icon runs
 * startVoiceCall, which asks the server for an Agora token for the current chat and opens
 * VoiceChatActivity when the token comes back with ret 0.
 */
package com.solrenor.lib.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.im.chat.VoiceChatActivity;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.AgoraToken;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.MessageVoice;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.entity.EntityUtil;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FIMUtils;
import com.solrenor.lib.http.api.Model;
import com.solrenor.lib.utils.DateTimeUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.adapter.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

import rx.Observer;

public class MessageVoiceHolder extends MessageContentHolder {
    /**
     * Only one of imgLeft and imgRight is visible per bind, and tapping either one starts a call.
     */
    private ImageView imgLeft;
    private ImageView imgRight;
    private TextView tvContent;


    public MessageVoiceHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void layoutViews(Message msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void layoutVariableViews(Message msg, int position) {
        MessageVoice messageVoice = EntityUtil.getMessageVoice(msg.getContent());
        // Content that cannot be parsed leaves the views as they were and skips hiding the read
        // marker.
        if (messageVoice == null) return;
        isReadImage.setVisibility(View.GONE);

        if (msg.getUid() == UserData.INSTANCE.getUid()) {
            imgRight.setVisibility(View.VISIBLE);
            imgLeft.setVisibility(View.GONE);
        } else {
            imgRight.setVisibility(View.GONE);
            imgLeft.setVisibility(View.VISIBLE);
        }

        // A duration of 0 picks between two strings by checking whether the sender and operuid are
        // the current user. Same side (an own record acted on by self, or another user's record
        // acted on by that user) gives areadyCancel, and mixed sides give parthRefused. A duration
        // of 1 gives partyBusy. Any other value is shown as callTime plus DateTimeUtil.formatTime
        // of the duration.
        if (messageVoice.duration == 0) {
            if (msg.getUid() == UserData.INSTANCE.getUid()) {
                if (messageVoice.getOperuid() == UserData.INSTANCE.getUid()) {
                    tvContent.setText(FUIKit.getString(R.string.areadyCancel));
                } else {
                    tvContent.setText(FUIKit.getString(R.string.parthRefused));
                }
            } else {
                if (messageVoice.getOperuid() == UserData.INSTANCE.getUid()) {
                    tvContent.setText(FUIKit.getString(R.string.parthRefused));
                } else {
                    tvContent.setText(FUIKit.getString(R.string.areadyCancel));
                }
            }
        } else if (messageVoice.duration == 1) {
            tvContent.setText(FUIKit.getString(R.string.partyBusy));
        } else {
            tvContent.setText(FUIKit.getString(R.string.callTime) + " " + DateTimeUtil.formatTime(messageVoice.duration));
        }
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_voice;
    }

    @Override
    public void initVariableViews() {
        imgLeft = getImageView(R.id.imgLeft);
        imgRight = getImageView(R.id.imgCallRight);
        tvContent = getTextView(R.id.tvContent);

        // The listeners are set once here rather than per bind, because startVoiceCall reads the
        // current chat and not the bound message.
        imgLeft.setOnClickListener(v -> startVoiceCall());
        imgRight.setOnClickListener(v -> startVoiceCall());
    }

    protected void startVoiceCall() {

        // With no current chat there is no channel to request a token for, so nothing happens.
        final ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (chatInfo == null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        // The chat id, as a string, is the channel name, and uid is sent as "0".
        param.put("channelname", chatInfo.getChatId() + "");
        param.put("uid", "0");
        Model
                .INSTANCE
                .getAgoraToken(param)
                .subscribe(new Observer<AgoraToken>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Request failures and non-zero ret values both end in the same
                        // routerNoAnwser toast.
                        ToastUtil.toastShortMessage(R.string.routerNoAnwser);

                    }

                    @Override
                    public void onNext(AgoraToken agoraToken) {
                        if (agoraToken.getRet() == 0) {
                            long uid = UserData.INSTANCE.getUid();
                            // The callee id is derived from the chat id and the current user's id
                            // by FIMUtils.getOtherId. Start type 0 is passed along with the
                            // returned token.
                            long otherId = FIMUtils.getOtherId(chatInfo.getChatId(), uid);
                            toVoiceChat(otherId, chatInfo.getChatId(), 0, agoraToken.getToken());
                        } else {
                            ToastUtil.toastShortMessage(R.string.routerNoAnwser);

                        }
                    }
                });
    }

    /**
     * Reorders the arguments for VoiceChatActivity.start. The uid parameter here receives the
     * other party's id from startVoiceCall.
     */
    private void toVoiceChat(long uid, long chatId, int startType, String token) {
        VoiceChatActivity.Companion.start(getContext(), uid, startType, token, chatId);
    }
}
