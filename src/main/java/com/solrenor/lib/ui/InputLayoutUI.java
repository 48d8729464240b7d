/*
 * Builds the standard bottom input bar: it inflates the layout, binds the text field, the send,
 * emoji and more buttons, the voice switch, the voice button and the reply bar, then calls the
 * subclass's init(). The disable setters for audio, emoji and more input store a flag and change
 * button visibility at once. The photo and video flags only take effect the next time
 * assembleActions rebuilds the more-action list, so they must be set before that call. The
 * abstract start methods are what subclasses supply, and several of the assembled actions call
 * into them. The reply bar can show a quoted message, which getReplyMessage then reads back.
 */
package com.solrenor.lib.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.R;
import com.solrenor.im.hongbao.HongBaoActivity;
import com.solrenor.lib.FIMKitConfigs;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.ui.input.FIMMentionEditText;
import com.solrenor.lib.ui.view.ReplyLayout;
import com.solrenor.lib.utils.PermissionUtils;
import com.solrenor.lib.widget.BaseInputFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部输入区域
 */
public abstract class InputLayoutUI extends LinearLayout implements IInputLayout {

    /**
     * Action type codes for checkPermission. Their values, 1 to 5, are also used by
     * InputLayoutDarkUI.
     */
    protected static final int CAPTURE = 1;
    protected static final int AUDIO_RECORD = 2;
    protected static final int VIDEO_RECORD = 3;
    protected static final int SEND_PHOTO = 4;
    protected static final int SEND_FILE = 5;
    protected ImageView mAudioInputSwitchButton;

    protected ImageView mEmojiInputButton;
    protected ImageView mMoreInputButton;
    protected FIMMentionEditText mTextInput;
    protected Button mSendTextButton;
    protected Button mSendAudioButton;

    /**
     * Bound to the more_groups view.
     */
    protected View mInputMoreView;
    protected List<ChatMoreAction> mInputMoreActionList = new ArrayList<>();

    protected boolean mAudioInputDisable;
    protected boolean mEmojiInputDisable;
    //扩展区域
    protected boolean mMoreInputDisable;
    //更多扩展区域
    protected Object mMoreInputEvent;

    protected AppCompatActivity mActivity;
    protected List<ChatMoreAction> mInputMoreCustomActionList = new ArrayList<>();
    /**
     * These are set by the disable and enable interface methods. Only the photo and video flags
     * are read in this class, inside assembleActions.
     */
    private boolean mSendPhotoDisable;
    private boolean mCaptureDisable;
    private boolean mVideoRecordDisable;
    private boolean mSendFileDisable;
    private boolean mEnableAudioCall;
    private boolean mEnableVideoCall;
    private AlertDialog mPermissionDialog;
    protected ReplyLayout replyLayout;

    public InputLayoutUI(Context context) {
        this(context, null);
    }

    public InputLayoutUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayoutUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init() is called from inside this constructor, so a subclass's field initializers have
        // not yet run when its init() executes.
        initViews();
    }

    private void initViews() {
        // The context must be an AppCompatActivity, or this cast throws.
        mActivity = (AppCompatActivity) getContext();
        // Inflating into this view attaches the layout as children, so the lookups below must
        // follow it.
        inflate(getContext(), R.layout.chat_input_layout, this);

        mInputMoreView = findViewById(R.id.more_groups);
        mSendAudioButton = findViewById(R.id.chat_voice_input);
        mAudioInputSwitchButton = findViewById(R.id.voice_input_switch);

        mEmojiInputButton = findViewById(R.id.face_btn);
        mMoreInputButton = findViewById(R.id.more_btn);
        mSendTextButton = findViewById(R.id.send_btn);
        mTextInput = findViewById(R.id.chat_message_input);
        // The reply bar used by setReply and getReplyMessage.
        replyLayout = findViewById(R.id.lvReply);

        init();
    }

    protected abstract void init();

    /**
     * 判断是展示发送按钮还是展示更多按钮
     */
    protected void showSendTextButton(int visibility) {
        // With more input disabled, the more button is hidden and the send button must always stay
        // reachable, so the visibility argument is ignored. For example, showSendTextButton(GONE)
        // still leaves it VISIBLE.
        if (mMoreInputDisable) {
            mSendTextButton.setVisibility(VISIBLE);
        } else {
            mSendTextButton.setVisibility(visibility);
        }
    }

    protected void showMoreInputButton(int visibility) {
        // Returning early keeps the more button in the GONE state that disableMoreInput set.
        if (mMoreInputDisable) {
            return;
        }
        mMoreInputButton.setVisibility(visibility);
    }

    /**
     * 是否有某项权限，有则返回true,没有则返回false
     */
    protected boolean checkPermission(int type) {


        // All storage or media grants for the API level must be present first. Any missing one
        // makes the result false for every type.
        for (String permission : getStringList()) {
            if (!PermissionUtils.checkPermission(mActivity, permission))
                return false;
        }
        switch (type) {

            // File and photo need nothing beyond the storage checks. break reaches the final
            // return true.
            case SEND_FILE:
            case SEND_PHOTO:

                break;

            case CAPTURE:
                return PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA);

            case AUDIO_RECORD:
                return PermissionUtils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO);
            case VIDEO_RECORD:
                // Video requires both CAMERA and RECORD_AUDIO. Either one missing gives false.
                if (PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA) && PermissionUtils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    return true;
                } else {
                    return false;
                }
        }

        return true;
    }


    /**
     * API 33 (TIRAMISU) and above checks the three granular media read permissions. Older versions
     * check the write and read external storage permissions.
     */
    private static List<String> getStringList() {
        List<String> stringList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stringList.add(Manifest.permission.READ_MEDIA_IMAGES);
            stringList.add(Manifest.permission.READ_MEDIA_AUDIO);
            stringList.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            stringList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            stringList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return stringList;
    }

    private int model = 0;

    protected void assembleActions() {
        // Cleared first so repeated calls rebuild the list instead of appending duplicates.
        // Insertion order is the order of the entries. Disabled photo and video actions are left
        // out.
        mInputMoreActionList.clear();
        if (!mSendPhotoDisable)
            mInputMoreActionList.add(new ChatMoreAction(R.mipmap.icon_foot_hh2, FUIKit.getString(R.string.photoAction), v -> startSendPhoto()));
        if (!mVideoRecordDisable)
            mInputMoreActionList.add(new ChatMoreAction(R.mipmap.icon_foot_hh3, FUIKit.getString(R.string.tokeVideo), v -> startVideoRecord()));
        // The member card action is added every time, with no disable flag.
        mInputMoreActionList.add(new ChatMoreAction(R.mipmap.icon_foot_hh4, FUIKit.getString(R.string.memberCards), v -> startSendCards()));
        // The red packet action depends on a general config flag read at assembly time. Its click
        // handler fetches the current chat only when tapped, and does nothing if there is none.
        if (FIMKitConfigs.getConfigs().getGeneralConfig().isShowRedPack())
            mInputMoreActionList.add(new ChatMoreAction(R.mipmap.icon_foot_hh5, FUIKit.getString(R.string.redpacketss), v -> {
                ChatInfo info = ChatManagerKit.getInstance().getCurrentChatInfo();
                if (info != null) {
                    HongBaoActivity.Companion.start(v.getContext(), info.getChatId());
                }
            }));
    }


    @Override
    public void disableAudioInput(boolean disable) {
        // Hiding the voice switch is the only visible effect. The voice button itself is not
        // touched here.
        mAudioInputDisable = disable;
        if (mAudioInputDisable) {
            mAudioInputSwitchButton.setVisibility(GONE);
        } else {
            mAudioInputSwitchButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void disableEmojiInput(boolean disable) {
        mEmojiInputDisable = disable;
        if (mEmojiInputDisable) {
            mEmojiInputButton.setVisibility(GONE);
        } else {
            mEmojiInputButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void disableMoreInput(boolean disable) {
        // The more and send buttons swap, so exactly one of them is visible after this call.
        mMoreInputDisable = disable;
        if (mMoreInputDisable) {
            mMoreInputButton.setVisibility(GONE);
            mSendTextButton.setVisibility(VISIBLE);
        } else {
            mMoreInputButton.setVisibility(VISIBLE);
            mSendTextButton.setVisibility(GONE);
        }
    }

    @Override
    public void replaceMoreInput(BaseInputFragment more) {
        mMoreInputEvent = more;
    }

    @Override
    public void replaceMoreInput(View.OnClickListener more) {
        mMoreInputEvent = more;
    }

    @Override
    public void disableSendPhotoAction(boolean disable) {
        mSendPhotoDisable = disable;
    }

    @Override
    public void disableCaptureAction(boolean disable) {
        mCaptureDisable = disable;
    }

    @Override
    public void disableVideoRecordAction(boolean disable) {
        mVideoRecordDisable = disable;
    }

    @Override
    public void disableSendFileAction(boolean disable) {
        mSendFileDisable = disable;
    }

    @Override
    public boolean enableAudioCall() {
        // Reads the config on every call and caches the result. Audio and video calls both read
        // the same isSupportAVCall flag, so the two methods always return the same value.
        mEnableAudioCall = FIMKitConfigs.getConfigs().getGeneralConfig().isSupportAVCall();
        return mEnableAudioCall;
    }


    @Override
    public boolean enableVideoCall() {
        mEnableVideoCall = FIMKitConfigs.getConfigs().getGeneralConfig().isSupportAVCall();
        return mEnableVideoCall;
    }

    protected abstract void startSendPhoto();

    protected abstract void startCapture();

    protected abstract void startVideoRecord();


    protected abstract void startVoiceRecord();

    protected abstract void startSendFile();

    protected abstract void startSendCards();


    @Override
    public void addAction(ChatMoreAction action) {
        mInputMoreCustomActionList.add(action);
    }


    @Override
    public EditText getInputText() {
        return mTextInput;
    }


    public void setReply(Message message) {
        // A non-null message shows the bar and installs a listener whose close action only hides
        // it.
        if (message != null) {
            replyLayout.setVisibility(VISIBLE);
            replyLayout.setMessage(message);
            replyLayout.setOnReplyListener(new ReplyLayout.OnReplyListener() {
                public static final int REPLY_LISTENER_CODE = 138000770;

                @Override
                public void onMessageClick(Message message) {

                }

                @Override
                public void onCloseClick() {
                    replyLayout.setVisibility(GONE);
                }
            });
        } else {
            // For null, the null is passed to setMessage before the bar is hidden.
            replyLayout.setMessage(message);
            replyLayout.setVisibility(GONE);
        }

    }

    public Message getReplyMessage() {
        // Returns whatever the reply bar currently holds, which setReply sets.
        return replyLayout.getMsg();
    }
}
