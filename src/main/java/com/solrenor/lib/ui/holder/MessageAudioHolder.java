/*
 * Binds a voice message (msgtype 2) into the shared bubble that MessageContentHolder lays out. It
 * mirrors the icon and time label for sent versus received messages, sizes the bubble from the
 * clip length and toggles playback on tap. Playback goes through the single AudioPlayer instance,
 * so a tap while any clip is playing stops that clip instead of starting this one. The base
 * layoutViews hides the unread badge before this class runs; the badge is shown here only for
 * unread received clips, and starting playback marks the Message read in memory.
 */
package com.solrenor.lib.ui.holder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.bumptech.glide.Glide;
import com.solrenor.R;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageInfo;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.ui.voice.AudioPlayer;
import com.solrenor.lib.utils.FileUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.adapter.BaseAdapter;
import com.velvera.base.util.ScreenUtil;

/**
 * 音频消息
 */
public class MessageAudioHolder extends MessageContentHolder {

    private static final String TAG = "MessageAudioHolder";

    /**
     * Both bounds are 143dp, so the width worked out in layoutVariableViews is clamped back to
     * this value once the per-second part is added.
     */
    private static final int AUDIO_MIN_WIDTH = ScreenUtil.getPxByDp(143.0f);
    private static final int AUDIO_MAX_WIDTH = ScreenUtil.getPxByDp(143.0f);

    /**
     * Values compared with getIsRead and written through setIsRead.
     */
    private static final int UNREAD = 0;
    private static final int READ = 1;

    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private LinearLayout audioContentView;

    public MessageAudioHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_audio;
    }

    @Override
    public void initVariableViews() {
        audioTimeText = getTextView(R.id.audio_time_tv);
        audioPlayImage = getImageView(R.id.audio_play_iv);
        audioContentView = (LinearLayout) getView(R.id.audio_content_ll);
    }

    /**
     * Runs last in MessageContentHolder.layoutViews, after the bubble background and status views
     * are set. Each branch sets the views it touches rather than relying on their state from an
     * earlier bind.
     */
    @Override
    public void layoutVariableViews(final Message message, int position) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins of 24 are raw pixels, as LayoutParams margins are.
        if (message.getIsSelf()) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = 24;
            audioPlayImage.setImageResource(R.mipmap.message_audio_right);
            audioPlayImage.setRotation(180.0f);
            // Removing and re-adding moves the icon to the end of the row, after the time label.
            // The received branch re-adds it at index 0 so it comes first.
            audioContentView.removeView(audioPlayImage);
            audioContentView.addView(audioPlayImage);

            unreadAudioText.setVisibility(View.GONE);
            audioTimeText.setTextColor(ColorUtils.getColor(R.color.white));
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = 24;
            audioPlayImage.setImageResource(R.mipmap.message_audio_left);
            audioContentView.removeView(audioPlayImage);
            audioContentView.addView(audioPlayImage, 0);

            // Style model 1 is the scheme that uses the dark bubble drawables in
            // MessageContentHolder, so received time text turns white there. A null chat info
            // falls back to the normal font colour.
            final ChatInfo currentChatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
            if (currentChatInfo != null && currentChatInfo.getStyleModel() == 1){
                audioTimeText.setTextColor(ColorUtils.getColor(R.color.white));
            } else {
                audioTimeText.setTextColor(ColorUtils.getColor(R.color.fontColor));
            }

            // Only received, unread clips show the badge; the sent branch hid it above.
            if (message.getIsRead() == UNREAD) {
                // The params object comes from isReadImage and is then also assigned to
                // unreadAudioText.
                LinearLayout.LayoutParams unLp = (LinearLayout.LayoutParams) isReadImage.getLayoutParams();
                unLp.gravity = Gravity.CENTER_VERTICAL;
                unLp.leftMargin = 10;
                unreadAudioText.setVisibility(View.VISIBLE);
                unreadAudioText.setLayoutParams(unLp);
            } else {
                unreadAudioText.setVisibility(View.GONE);
            }
        }
        audioContentView.setLayoutParams(lp);

        // Only msgtype 2 is handled. Any other type leaves the bubble width, label and click
        // listener as an earlier bind left them.
        switch (message.getMsgtype()) {
            case 2:
                MessageInfo messageInfo = message.getMessageInfo();

                long duration = messageInfo.getTime();
                // A stored length of 0 is shown as 1 second, and the width below uses that value
                // too.
                if (duration == 0) {
                    duration = 1; //小于1s的语音长度显示为1s
                }
                // Called on each bind with a null callback. The tap handler later checks
                // getDataPath to see whether the file has arrived.
                messageInfo.downloadFile(null);
                ViewGroup.LayoutParams mFrameParams = msgContentFrame.getLayoutParams();
                // Example: with duration 5 the width is 143dp in pixels plus getPxByDp(30). That
                // sum exceeds AUDIO_MAX_WIDTH, so the check below sets it back to 143dp.
                mFrameParams.width = AUDIO_MIN_WIDTH + ScreenUtil.getPxByDp(duration * 6);
                if (mFrameParams.width > AUDIO_MAX_WIDTH) {
                    mFrameParams.width = AUDIO_MAX_WIDTH;
                }

                msgContentFrame.setLayoutParams(mFrameParams);
                // Example: a 4-second clip is labelled 4''.
                audioTimeText.setText(duration + "''");
                msgContentFrame.setOnClickListener((view) -> {
                    if (AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().stopPlay();
                    } else {

                        // Until downloadFile has filled the data path, a tap only shows a toast
                        // and changes nothing else.
                        if (TextUtils.isEmpty(messageInfo.getDataPath())) {
                            ToastUtil.toastLongMessage(R.string.voiceDownNotFinish);
                            return;
                        }

                        if (message.getIsSelf()) {
                            Glide.with(audioPlayImage.getContext())
                                    .asGif()
                                    .load(R.mipmap.voice_other)
                                    .into(audioPlayImage);
                        } else {
                            Glide.with(audioPlayImage.getContext())
                                    .asGif()
                                    .load(R.mipmap.voice_me)
                                    .into(audioPlayImage);
                        }
                        // Marks the in-memory Message read and hides the badge at once, without
                        // rebinding the row.
                        message.setIsRead(READ);
                        unreadAudioText.setVisibility(View.GONE);
                        String path = messageInfo.getDataPath();
                        // Prefers the local path when that file exists; otherwise it plays from
                        // the data path.
                        if(FileUtil.isFileExists(messageInfo.getPath())){
                            path = messageInfo.getPath();
                        }

                        AudioPlayer.getInstance().startPlay(path,
                                (flag) -> {
                                    // The static icon is restored through post, so the change runs
                                    // on the view's UI thread and replaces the animated GIF loaded
                                    // above.
                                    audioPlayImage.post(() -> {
                                        if (message.getIsSelf()) {
                                            audioPlayImage.setImageResource(R.mipmap.message_audio_right);
                                        } else {
                                            audioPlayImage.setImageResource(R.mipmap.message_audio_left);
                                        }
                                    });
                                });
                    }
                });
                break;
        }
    }
}
