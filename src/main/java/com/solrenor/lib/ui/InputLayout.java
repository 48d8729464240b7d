package com.solrenor.lib.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ColorUtils;
import com.google.gson.JsonObject;
import com.solrenor.R;
import com.solrenor.im.chat.MembersCardActivity;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.FUIKitCallBack;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.Emoji;
import com.solrenor.lib.data.UserData;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FaceManager;
import com.solrenor.lib.http.GsonMgr;
import com.solrenor.lib.http.api.been.UpLoadBean;
import com.solrenor.lib.ui.adapter.MessageListAdapter;
import com.solrenor.lib.utils.DraftUtil;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The light input bar of the chat screen: text with emoji and @ mentions, replies, a hold-to-talk
 * voice button, and the "more" panel (photo, video, file, contact card, red packet).
 */
public class InputLayout extends InputLayoutUI implements View.OnClickListener, TextWatcher {

    /** Sends what the bar built. */
    public interface MessageHandler {
        void sendMessage(Message message);
    }

    private static final int PICK = 1012;

    private MessageHandler mMessageHandler;
    private Fragment mPanel;
    private ChatMoreFragment mChatMoreFragment;
    private MediaRecorder mRecorder;
    private File mRecordFile;
    private long mRecordStart;

    public InputLayout(Context context) {
        super(context);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    @Override
    protected void init() {
        mEmojiInputButton.setOnClickListener(this);
        mMoreInputButton.setOnClickListener(this);
        mSendTextButton.setOnClickListener(this);
        mAudioInputSwitchButton.setOnClickListener(this);
        mTextInput.addTextChangedListener(this);
        mTextInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hidePanel();
            }
            return false;
        });
        mTextInput.setOnMentionInputListener(mention -> {
            if ("@".equals(mention)) {
                chooseMember();
            }
        });
        mSendAudioButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startVoiceRecord();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                stopVoiceRecord(true);
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                stopVoiceRecord(false);
            }
            return true;
        });
        mInputMoreCustomActionList.add(new ChatMoreAction(R.mipmap.icon_foot_hh6, FUIKit.getString(R.string.im_file), v -> startSendFile()));
        mChatMoreFragment = new ChatMoreFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.face_btn) {
            FaceFragment face = new FaceFragment();
            face.setOnItemClickListener(new FaceFragment.OnEmojiClickListener() {
                @Override
                public void onEmojiClick(Emoji emoji) {
                    Editable editable = mTextInput.getText();
                    editable.insert(mTextInput.getSelectionStart(), emoji.getFilter());
                    FaceManager.handlerEmojiText(mTextInput, editable.toString(), true, ColorUtils.getColor(R.color.fontColor));
                }

                @Override
                public void onDelete() {
                    int start = mTextInput.getSelectionStart();
                    Editable editable = mTextInput.getText();
                    if (start <= 0) {
                        return;
                    }
                    int from = start - 1;
                    if (editable.charAt(from) == ']') {
                        int open = editable.toString().lastIndexOf('[', from);
                        if (open >= 0 && FaceManager.isFaceChar(editable.subSequence(open, start).toString())) {
                            from = open;
                        }
                    }
                    editable.delete(from, start);
                }
            });
            togglePanel(face);
        } else if (id == R.id.more_btn) {
            assembleActions();
            List<ChatMoreAction> actions = new ArrayList<>(mInputMoreActionList);
            actions.addAll(mInputMoreCustomActionList);
            mChatMoreFragment.setActions(actions);
            togglePanel(mChatMoreFragment);
        } else if (id == R.id.voice_input_switch) {
            boolean voice = mSendAudioButton.getVisibility() != VISIBLE;
            mSendAudioButton.setVisibility(voice ? VISIBLE : GONE);
            mTextInput.setVisibility(voice ? GONE : VISIBLE);
            hidePanel();
        } else if (id == R.id.send_btn) {
            sendText();
        }
    }

    private void sendText() {
        String text = mTextInput.getText().toString().trim();
        if (text.isEmpty() || mMessageHandler == null) {
            return;
        }
        Message message;
        ArrayList<User> selectAt = ChatManagerKit.getInstance().getUserList();
        if (getReplyMessage() != null && replyLayout.getVisibility() == VISIBLE) {
            JsonObject content = new JsonObject();
            content.addProperty("content", text);
            content.add("message", GsonMgr.getGson().toJsonTree(getReplyMessage()));
            message = MessageInfoUtil.buildMessage(MessageListAdapter.MSG_TYPE_REPLY, content.toString(), chatKey());
            setReply(null);
        } else if (selectAt.size() > 0) {
            boolean isAtAll = selectAt.size() == 1 && selectAt.get(0).getId() == 0;
            message = MessageInfoUtil.buildAtMessage(text, selectAt, isAtAll ? 1 : 0);
        } else {
            message = MessageInfoUtil.buildTextMessage(text);
        }
        mMessageHandler.sendMessage(message);
        mTextInput.setText("");
    }

    /**
     * Adds the user to the mentioned ones and puts "@name " in the text; after a typed "@" only
     * the name.
     */
    public void mention(User user, boolean typedAt) {
        ChatManagerKit.getInstance().getUserList().add(user);
        String name = user.getNickName().replace(" ", "");
        int at = mTextInput.getSelectionStart();
        mTextInput.getText().insert(Math.max(0, at), (typedAt ? "" : "@") + name + " ");
    }

    /**
     * After "@" in a group: picks the member to mention (everyone too, for its owner and admins).
     */
    private void chooseMember() {
        ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (info == null || !info.isGroup()) {
            return;
        }
        Group group = FIMManager.getInstance().getGroupsInfo(info.getChatId());
        List<User> members = new ArrayList<>();
        if (group != null && (UserData.INSTANCE.isHost(group) || UserData.INSTANCE.isAdmin(group))) {
            User all = new User();
            all.setNickName(FUIKit.getString(R.string.atAll));
            members.add(all);
        }
        for (User u : FIMManager.getInstance().getGroupMemberList(info.getChatId())) {
            if (!UserData.INSTANCE.isMe(u.getId())) {
                members.add(u);
            }
        }
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = members.get(i).getNickName();
        }
        new AlertDialog.Builder(getContext()).setItems(names, (dialog, which) -> mention(members.get(which), true)).show();
    }

    private void togglePanel(Fragment panel) {
        if (mPanel == panel && mInputMoreView.getVisibility() == VISIBLE) {
            hidePanel();
            return;
        }
        mPanel = panel;
        mInputMoreView.setVisibility(VISIBLE);
        mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.more_groups, panel).commitNowAllowingStateLoss();
    }

    public void hidePanel() {
        mInputMoreView.setVisibility(GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString().trim();
        if (text.isEmpty()) {
            showSendTextButton(GONE);
            showMoreInputButton(VISIBLE);
            ChatManagerKit.getInstance().clearUser();
        } else {
            showSendTextButton(VISIBLE);
            showMoreInputButton(GONE);
        }
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (chatInfo != null) {
            if (text.isEmpty()) {
                DraftUtil.removeDraft(chatInfo.getChatId());
            } else {
                DraftUtil.addDraft(chatInfo.getChatId(), text);
            }
        }
    }

    @Override
    protected void startSendPhoto() {
        pick(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SEND_PHOTO, 4);
    }

    /**
     * No capture action is offered.
     */
    @Override
    protected void startCapture() {
    }

    @Override
    protected void startVideoRecord() {
        pick(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), SEND_PHOTO, 3);
    }

    @Override
    protected void startSendFile() {
        pick(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), SEND_FILE, 15);
    }

    @Override
    protected void startSendCards() {
        ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();
        if (info != null) {
            MembersCardActivity.Companion.start(getContext(), info.getChatId());
        }
    }

    /**
     * Records while the voice button is held.
     */
    @Override
    protected void startVoiceRecord() {
        if (!granted(AUDIO_RECORD, Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        mRecordFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecordFile.getPath());
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = SystemClock.elapsedRealtime();
            mSendAudioButton.setText(R.string.im_release_to_send);
        } catch (IOException | RuntimeException e) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Sends the clip when asked and it lasted a second or more.
     */
    private void stopVoiceRecord(boolean send) {
        if (mRecorder == null) {
            return;
        }
        long seconds = (SystemClock.elapsedRealtime() - mRecordStart) / 1000;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        mRecorder.release();
        mRecorder = null;
        mSendAudioButton.setText(R.string.im_hold_to_talk);
        if (!send) {
            return;
        }
        if (seconds < 1 || !mRecordFile.exists()) {
            ToastUtil.toastShortMessage(R.string.im_voice_too_short);
            return;
        }
        sendFile(Uri.fromFile(mRecordFile), 2, seconds);
    }

    private boolean granted(int type, String... extra) {
        if (checkPermission(type)) {
            return true;
        }
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String p : extra) {
            permissions.add(p);
        }
        ActivityCompat.requestPermissions(mActivity, permissions.toArray(new String[0]), type);
        return false;
    }

    private void pick(Intent intent, int permission, int msgType) {
        if (!granted(permission)) {
            return;
        }
        mChatMoreFragment.setCallback(new FUIKitCallBack<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                hidePanel();
                sendFile(uri, msgType, 0);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage(errMsg);
            }
        });
        mChatMoreFragment.startActivityForResult(intent, PICK);
    }

    /**
     * Uploads the file, then sends it as a message of the type: its name, link and size, the
     * picture size of images and videos, the length of voice clips (s) and videos (ms).
     */
    private void sendFile(Uri uri, int type, long seconds) {
        long chatKey = chatKey();
        MessageHandler handler = mMessageHandler;
        Context context = getContext().getApplicationContext();
        BackgroundTasks.getInstance().execute(() -> {
            UpLoadBean bean = FIMManager.getInstance().upload(uri, false);
            if (bean == null) {
                BackgroundTasks.getInstance().runOnUiThread(() -> ToastUtil.toastShortMessage(R.string.uploadFail));
                return;
            }
            JsonObject content = new JsonObject();
            content.addProperty("filename", uri.getLastPathSegment());
            content.addProperty("url", bean.getUrl());
            content.addProperty("size", bean.getSize());
            if ("file".equals(uri.getScheme())) {
                content.addProperty("path", uri.getPath());
            }
            if (type == 2) {
                content.addProperty("time", seconds);
            } else if (type == 4) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException | SecurityException ignored) {
                }
                content.addProperty("width", options.outWidth);
                content.addProperty("height", options.outHeight);
            } else if (type == 3) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);
                    content.addProperty("width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    content.addProperty("height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    content.addProperty("time", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } catch (RuntimeException ignored) {
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException | RuntimeException ignored) {
                    }
                }
            }
            Message message = MessageInfoUtil.buildMessage(type, content.toString(), chatKey);
            BackgroundTasks.getInstance().runOnUiThread(() -> {
                if (handler != null) {
                    handler.sendMessage(message);
                }
            });
        });
    }

    private static long chatKey() {
        ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();
        return info == null ? 0 : info.getChatId();
    }
}
