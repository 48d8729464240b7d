/*
 * Builds the bottom chat input bar from the dark layout: it inflates the views, binds the buttons,
 * the text field and two background views, then hands control to the subclass through init(). It
 * stores the emoji and more-input disable flags and the replacement more-input handler for
 * subclasses to read, and it collects custom actions added through addAction. showLight and
 * showDark switch the bar's look by swapping icons, backgrounds and text colour. checkPermission
 * first requires the storage or media read grants for the device's API level, then any camera or
 * microphone grant the action type needs.
 */
package com.solrenor.lib.ui;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.ui.input.FIMMentionEditText;
import com.solrenor.lib.utils.PermissionUtils;
import com.solrenor.lib.widget.BaseInputFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部输入区域
 */
public abstract class InputLayoutDarkUI extends LinearLayout implements IInputLayout {

    /**
     * Action type codes passed to checkPermission. They hold the same values, 1 to 5, as the
     * constants of the same names in InputLayoutUI.
     */
    protected static final int CAPTURE = 1;
    protected static final int AUDIO_RECORD = 2;
    protected static final int VIDEO_RECORD = 3;
    protected static final int SEND_PHOTO = 4;
    protected static final int SEND_FILE = 5;
    protected ImageView mEmojiInputButton;
    protected ImageView mMoreInputButton;
    /**
     * Returned by getInputText, so callers read and edit the message text through this view.
     */
    protected FIMMentionEditText mTextInput;
    protected Button mSendTextButton;

    protected RelativeLayout mInputMoreView;
    /**
     * Kept apart from mInputMoreCustomActionList, which only receives entries passed to addAction.
     */
    protected List<ChatMoreAction> mInputMoreActionList = new ArrayList<>();

    protected boolean mEmojiInputDisable;
    //扩展区域
    protected boolean mMoreInputDisable;
    //更多扩展区域
    protected Object mMoreInputEvent;

    protected AppCompatActivity mActivity;
    protected List<ChatMoreAction> mInputMoreCustomActionList = new ArrayList<>();

    protected View inputBack;
    protected View inputDarkBg;

    public InputLayoutDarkUI(Context context) {
        this(context, null);
    }

    public InputLayoutDarkUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayoutDarkUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs while the subclass is still being constructed, so the subclass's own field
        // initializers have not yet been applied when its init() runs.
        initViews();
    }

    private void initViews() {
        // The context must be an AppCompatActivity, or this cast throws ClassCastException and
        // construction fails.
        mActivity = (AppCompatActivity) getContext();
        // With this view as the root, the layout is attached as children, so every findViewById
        // below must come after this line.
        inflate(getContext(), R.layout.chat_input_layout_dark, this);
        mInputMoreView = findViewById(R.id.faceGroup);
        mEmojiInputButton = findViewById(R.id.face_btn);
        mMoreInputButton = findViewById(R.id.more_btn);
        mSendTextButton = findViewById(R.id.send_btn);
        mTextInput = findViewById(R.id.chat_message_input);
        inputBack = findViewById(R.id.inputBack);
        inputDarkBg = findViewById(R.id.inputDarkBg);
        // Called last so that every bound view is ready for the subclass's setup.
        init();
    }

    protected abstract void init();

    protected void showMoreInputButton(int visibility) {

    }

    /**
     * 是否有某项权限，有则返回true,没有则返回false
     */
    protected boolean checkPermission(int type) {


        // Every storage or media permission from getStringList must be granted before any
        // type-specific check runs. One missing grant returns false at once, whatever the type.
        for (String permission : getStringList()) {
            if (!PermissionUtils.checkPermission(mActivity, permission))
                return false;
        }
        // The case labels use InputLayoutUI's constants, which hold the same numbers as this
        // class's own. A type outside 1 to 5 matches no case and falls through to the final true.
        switch (type) {

            case InputLayoutUI.SEND_FILE:
            case InputLayoutUI.SEND_PHOTO:

                return true;

            case InputLayoutUI.CAPTURE:
                return PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA);

            case InputLayoutUI.AUDIO_RECORD:
                return PermissionUtils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO);
            case InputLayoutUI.VIDEO_RECORD:
                // Video needs both CAMERA and RECORD_AUDIO. For example, if the camera is granted
                // but the microphone is not, the result is false.
                if (PermissionUtils.checkPermission(mActivity, Manifest.permission.CAMERA) && PermissionUtils.checkPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
                    return true;
                } else {
                    return false;
                }
        }

        return true;
    }


    private static List<String> getStringList() {
        List<String> stringList = new ArrayList<>();

        // TIRAMISU is API 33. From there on, the three granular media read permissions stand in
        // for the two external storage ones. A new list is built on each call.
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


    @Override
    public void disableAudioInput(boolean disable) {

    }

    @Override
    public void disableEmojiInput(boolean disable) {
        mEmojiInputDisable = disable;
    }

    @Override
    public void disableMoreInput(boolean disable) {
        mMoreInputDisable = disable;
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

    }

    @Override
    public void disableCaptureAction(boolean disable) {

    }

    @Override
    public void disableVideoRecordAction(boolean disable) {

    }

    @Override
    public void disableSendFileAction(boolean disable) {

    }

    @Override
    public boolean enableAudioCall() {
        return false;
    }


    @Override
    public boolean enableVideoCall() {
        return false;
    }

    protected abstract void startSendPhoto();


    @Override
    public void addAction(ChatMoreAction action) {
        mInputMoreCustomActionList.add(action);
    }

    @Override
    public EditText getInputText() {
        return mTextInput;
    }

    public void showLight() {

        // Sets the light icon, background and text colour resources. It assumes construction has
        // finished and the views are bound.
        mMoreInputButton.setImageResource(R.mipmap.ic_input_image);
        mEmojiInputButton.setImageResource(R.mipmap.ic_input_face);

        inputBack.setBackgroundResource(R.color.white);
        inputDarkBg.setBackgroundResource(R.drawable.msg_editor_border);
        mTextInput.setTextColor(ColorUtils.getColor(com.solrenor.R.color.fontColor));
    }

    public void showDark() {

        mMoreInputButton.setImageResource(R.mipmap.ic_input_image_dark);
        mEmojiInputButton.setImageResource(R.mipmap.ic_input_face_dark);

        // The dark counterpart of showLight. It changes the same five properties, so calling
        // either one fully overrides the other.
        inputBack.setBackgroundResource(R.drawable.shape_input_dark);
        inputDarkBg.setBackgroundResource(R.drawable.msg_editor_border_dark);
        mTextInput.setTextColor(ColorUtils.getColor(com.solrenor.R.color.white));
    }
}
