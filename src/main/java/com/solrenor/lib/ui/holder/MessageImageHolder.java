/*
 * Binds chat rows for image messages (type 4) and video messages (type 3), which share one layout.
 * Both paths size the picture with getImageParams. Image taps gather the chat's images and open a
 * pager. Video taps play a local file or download it first. Cover snapshots and downloads arrive
 * in callbacks that update this holder. mMessage keeps a late snapshot off a recycled row, and
 * mClicking blocks repeat video taps while one is being handled.
 */
package com.solrenor.lib.ui.holder;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.R;
import com.solrenor.im.view.NetImageView;
import com.solrenor.lib.FIMDownloadCallback;
import com.solrenor.lib.FIMLog;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.activity.PhotoPagerActivity;
import com.solrenor.lib.activity.VideoViewActivity;
import com.solrenor.lib.data.ProgressInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.MessageInfo;
import com.solrenor.lib.ui.action.ActionManager;
import com.solrenor.lib.utils.FileUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.adapter.BaseAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 聊天图片
 */
public class MessageImageHolder extends MessageContentHolder {
    private static final String TAG = "MessageImageHolder";
    private NetImageView contentImage;
    private ImageView    videoPlayBtn;
    private TextView videoDurationText;
    /**
     * Length of the longer side, in pixels, given to LayoutParams by getImageParams.
     */
    private static final int DEFAULT_MAX_SIZE = 540;
    /**
     * Set when a video tap starts handling. It is cleared after playback starts or the download
     * ends, and taps are ignored while it is set.
     */
    private              boolean    mClicking;
    /**
     * The message the row shows now, so a snapshot that arrives after the row moved on is not
     * shown.
     */
    private Message mMessage;

    public MessageImageHolder(View itemView, BaseAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void layoutViews(Message msg, int position) {
        super.layoutViews(msg, position);


    }

    @Override
    public void layoutVariableViews(final Message msg, final int position) {
        msgContentFrame.setBackground(null);
        mMessage = msg;

        // 4: image message, 3: video message
        switch (msg.getMsgtype()) {
            case 4:
                performImage(msg, position);
                break;
            case 3:
                performVideo(msg, position);
                break;
        }

    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_image;
    }

    @Override
    public void initVariableViews() {
        contentImage = (NetImageView) getView(R.id.content_image_iv);
        videoPlayBtn = getImageView(R.id.video_play_btn);
        videoDurationText = getTextView(R.id.video_duration_tv);
    }

    private void performImage(final Message msg, final int position) {
        FIMLog.i(TAG, msg.getContent());
        videoPlayBtn.setVisibility(View.GONE);
        videoDurationText.setVisibility(View.GONE);

        final MessageInfo messageInfo = msg.getMessageInfo();
        if (null == messageInfo) {
            return;
        }
        ViewGroup.LayoutParams params = contentImage.getLayoutParams();
        // getImageParams changes and returns the same params object. When the width or height is
        // 0, the layout's existing size is kept.
        params = getImageParams(params, messageInfo.getWidth(), messageInfo.getHeight());
        contentImage.setSize(params.width, params.height);
        String url = messageInfo.getUrl();
        //优先从本地获取
        if (msg.getIsSelf() && FileUtil.isFileExists(messageInfo.getPath())) {
            url = messageInfo.getPath();
        }
        contentImage.setUrl(url, true);
        resetParentLayout();
        // Tapping builds the chat's full image list in time order, using local paths where the
        // files exist, and opens the pager at the tapped image.
        contentImage.setOnClickListener(v -> {
            ArrayList<String> urls = new ArrayList<>();
            List<Message> groupImages = FIMManager.getInstance().getGroupImages(msg.getChatkey());
            //排序
            Collections.sort(groupImages, (o1, o2) -> {
                if (o1 != null && o1.getMessageInfo() != null && o2 != null && o2.getMessageInfo() != null) {
                    long time1 = o1.getMessageInfo().getTime();
                    long time2 = o2.getMessageInfo().getTime();
                    if (time1 == time2) {
                        return 0;
                    }
                    return Long.compare(time1, time2);
                }
                return 0;
            });
            // index is the position of the tapped image in urls, matched by URL. It stays 0 when
            // nothing matches.
            int index = 0;
            for (int i = 0; i < groupImages.size(); i++) {
                MessageInfo content = groupImages.get(i).getMessageInfo();
                if (content != null) {
                    if (FileUtil.isFileExists(content.path)) {
                        urls.add(content.getPath());
                    } else {
                        urls.add(content.getUrl());
                    }
                    // Matching is done on the network URL because urls may hold a local path
                    // instead. If several entries share the URL, the last one wins.
                    if (messageInfo.getUrl().equals(content.getUrl())) {
                        index = urls.size() - 1;
                    }
                }
            }
            // When no chat image had info, the pager gets just this image, at index 0.
            if (urls.size() == 0) {
                if (FileUtil.isFileExists(messageInfo.path)) {
                    urls.add(messageInfo.getPath());
                } else {
                    urls.add(messageInfo.getUrl());
                }
            }
            PhotoPagerActivity.start(urls, index);
        });

        contentImage.setOnLongClickListener(v -> {
            ActionManager.getInstance().onMessageClick(v, msg);
            // Returning true consumes the long press, so the click listener does not fire as well.
            return true;
        });
    }

    private void performVideo(final Message msg, final int position) {
        final MessageInfo chatVideo = msg.getMessageInfo();
        if (null == chatVideo) {
            return;
        }
        videoPlayBtn.setVisibility(View.VISIBLE);
        videoDurationText.setVisibility(View.VISIBLE);
        // The duration is shown as "mm:ss", rounded up to whole seconds. For example, 7 s gives
        // "00:07" and 75 s gives "01:15".
        int seconds = (int) Math.ceil(chatVideo.getTime() / 1000.0);
        String time = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        videoDurationText.setText(time);
        Log.i(TAG, msg.getContent());
        //获取视频首帧图片地址
        String snapshotPath = chatVideo.getCoverImgPath();

        // Without a cover path, the image is cleared so an earlier cover does not stay up. The
        // snapshot is then fetched and set when the download succeeds, if the row still shows msg.
        if (snapshotPath != null) {
            contentImage.setUrl(snapshotPath, false);
        } else {
            contentImage.setUrl(null, false);
            chatVideo.downloadSnapshot(new FIMDownloadCallback() {
                @Override
                public void onProgress(ProgressInfo progress) {
                }

                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                    if (mMessage == msg) {
                        contentImage.setUrl(chatVideo.getCoverImgPath(), false);
                    }
                }
            });
        }
        ViewGroup.LayoutParams params = contentImage.getLayoutParams();
        params = getImageParams(params, chatVideo.getWidth(), chatVideo.getHeight());
        contentImage.setSize(params.width, params.height);

        resetParentLayout();

        final String videoSrc = chatVideo.getDataPath();
        File videoFile = new File(videoSrc);
        // Status 2 hides both indicators. Status 1 with the file present shows the spinner. Status
        // 3 shows the status icon. Any other status leaves both as they were.
        if (chatVideo.getStatus() == 2) {
            statusImage.setVisibility(View.GONE);
            sendingProgress.setVisibility(View.GONE);
        } else if (videoFile.exists() &&
                chatVideo.getStatus() == 1) {
            statusImage.setVisibility(View.GONE);
            sendingProgress.setVisibility(View.VISIBLE);
        } else if (chatVideo.getStatus() == 3) {
            statusImage.setVisibility(View.VISIBLE);
            sendingProgress.setVisibility(View.GONE);
        }
        msgContentFrame.setOnClickListener(v -> {
            if (mClicking) {
                return;
            }
            String videoPath = videoSrc;
            // The file at getPath is preferred over dataPath. A missing cover path also triggers a
            // snapshot fetch with no callback.
            if (FileUtil.isFileExists(chatVideo.getPath())) {
                videoPath = chatVideo.getPath();
                //刷新
                if (TextUtils.isEmpty(chatVideo.getCoverImgPath())) {
                    chatVideo.downloadSnapshot(null);
                }
            }
            sendingProgress.setVisibility(View.VISIBLE);
            // The flag is set before the file check, so taps that arrive while getVideo runs are
            // dropped until its callback clears it.
            mClicking = true;
            File file = new File(videoPath);
            if (file.exists()) {
                // The row is rebound before playback. play then hides both indicators and starts
                // the player activity.
                mAdapter.notifyItemChanged(position);
                mClicking = false;
                play(videoPath, chatVideo.getCoverImgPath());
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    mClicking = false;
                }, 200);
            } else {
                // The only call site passes play true, so a successful download goes straight to
                // playback.
                getVideo(chatVideo, true, position);
            }
        });
        msgContentFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ActionManager.getInstance().onMessageClick(v, msg);
                return true;
            }
        });
    }


    private void resetParentLayout() {
        // Fixed horizontal padding in pixels, 17 on the left and 13 on the right, applied to both
        // image and video rows.
        msgContentFrame.setPadding(17, 0, 13,0);
    }

    private ViewGroup.LayoutParams getImageParams(ViewGroup.LayoutParams params, int width, int height) {
        if (width == 0 || height == 0) {
            return params;
        }
        // The longer side becomes 540 and the other side keeps the aspect ratio through integer
        // division. For example, 1080x720 gives 540x360, and 600x1200 gives 270x540. Square images
        // take the else branch and give 540x540.
        if (width > height) {
            params.width = DEFAULT_MAX_SIZE;
            params.height = (height * DEFAULT_MAX_SIZE) / width;
        } else {
            params.width = width * DEFAULT_MAX_SIZE / height;
            params.height = DEFAULT_MAX_SIZE;
        }

        return params;
    }


    private void getVideo(final MessageInfo videoElem, final boolean play, final int position) {
        // The download reports progress only to the log. Both onError and onSuccess rebind the row
        // and release mClicking.
        videoElem.downloadVideo(new FIMDownloadCallback() {
            @Override
            public void onProgress(ProgressInfo progress) {
                Log.i("downloadVide", progress.getCurrentSize() + ", total:" + progress.getTotalSize());
            }

            @Override
            public void onError(int code, String desc) {
                // The toast shows the failure text followed by the error code and description. The
                // row is rebound with the status icon visible.
                ToastUtil.toastLongMessage(FUIKit.getString(R.string.downloadVideoFail) + ":" + code + "=" + desc);
                videoElem.setStatus(6);
                sendingProgress.setVisibility(View.GONE);
                statusImage.setVisibility(View.VISIBLE);
                mAdapter.notifyItemChanged(position);
                mClicking = false;
            }

            @Override
            public void onSuccess() {
                mAdapter.notifyItemChanged(position);
                if (play) {
                    String path = videoElem.getDataPath();
                    // As in the tap handler, a file at getPath is played in preference to
                    // dataPath.
                    if (FileUtil.isFileExists(videoElem.getPath())) {
                        path = videoElem.getPath();
                    }
                    play(path, videoElem.getCoverImgPath());
                }
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    mClicking = false;
                }, 200);
            }
        });
    }

    private void play(String videoPath, String coverImagePath) {
        // The path is turned into a Uri for the player. The cover path is passed as a plain
        // string.
        Uri videoUrl = FileUtil.getUriFromPath(videoPath);
        statusImage.setVisibility(View.GONE);
        sendingProgress.setVisibility(View.GONE);
        Intent intent = new Intent(FUIKit.getApplicationContext(), VideoViewActivity.class);
        intent.putExtra("camera_image_path", coverImagePath);
        intent.putExtra("camera_video_path", videoUrl);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FUIKit.getApplicationContext().startActivity(intent);
    }
}
