/*
 * Drives the chat input bar. It switches between the soft keyboard, an emoji panel and a more
 * panel hosted in mInputMoreView, and sends the typed text through a MessageHandler. Touching the
 * field opens the keyboard, and a system keyboard close routes through hideSoftInput; these two
 * also switch the bar between its light and dark looks. The face button hides the keyboard and,
 * after a short delay, opens a fresh FaceFragment. Every text change updates the send and more
 * buttons, rebuilds emoji spans, reports line-count changes and saves or removes a draft for the
 * current chat.
 */
package com.solrenor.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.ColorUtils;
import com.solrenor.R;
import com.solrenor.lib.BackgroundTasks;
import com.solrenor.lib.FIMManager;
import com.solrenor.lib.FUIKit;
import com.solrenor.lib.FUIKitCallBack;
import com.solrenor.lib.data.ChatInfo;
import com.solrenor.lib.data.Emoji;
import com.solrenor.lib.entity.Group;
import com.solrenor.lib.entity.Message;
import com.solrenor.lib.entity.User;
import com.solrenor.lib.fim.ChatManagerKit;
import com.solrenor.lib.fim.FIMUtils;
import com.solrenor.lib.fim.FaceManager;
import com.solrenor.lib.utils.DraftUtil;
import com.solrenor.lib.utils.MessageInfoUtil;
import com.solrenor.lib.utils.ToastUtil;
import com.velvera.base.util.SoftKeyBoardUtil;

import java.util.ArrayList;

/**
 * 聊天界面底部输入区域视图
 * 包含了表情输入，图片输入等功能。
 */
public class InputLayoutDark extends InputLayoutDarkUI implements View.OnClickListener, TextWatcher {

    private static final String TAG = "InputLayout";

    /***
     * 输入区域状态
     * STATE_SOFT_INPUT：输入法状态
     * STATE_FACE_INPUT：表情输入状态
     * STATE_NONE_INPUT：无输入区域
     */
    private static final int STATE_SOFT_INPUT = 0;
    private static final int STATE_FACE_INPUT = 2;
    private static final int STATE_NONE_INPUT = -1;

    /**
     * Fetched lazily from mActivity the first time a panel is shown.
     */
    protected FragmentManager mFragmentManager;

    /**
     * 表情输入
     */
    protected FaceFragment mFaceFragment;
    /**
     * Created once and reused; it also launches the image picker and receives its result through
     * its callback.
     */
    protected ChatMoreFragment mChatMoreFragment;
    private onStartActivityListener mStartActivityListener;

    public InputLayoutDark(Context context) {
        super(context);
    }

    public InputLayoutDark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputLayoutDark(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 当前所处的状态
     */
    private int mCurrentState = STATE_SOFT_INPUT;
    /**
     * Snapshot of the text before the current edit, taken in beforeTextChanged, so
     * afterTextChanged can tell whether the content really changed.
     */
    private String mInputContent;
    /**
     * Line count at the last check. The chat input handler is notified only when the field gains
     * or loses a line.
     */
    private int mLastMsgLineCount;

    /**
     * 聊天基本界面管理类，通过 {@link #setChatLayout(IChatLayout)} 进行初始化
     */
    private IChatLayout mChatLayout;
    /**
     * 输入事件回调
     */
    private ChatInputHandler mChatInputHandler;

    public interface onStartActivityListener {
        /**
         * 跳转到聊天 @功能的界面
         */
        void onStartGroupMemberSelectActivity();

        boolean handleStartGroupLiveActivity();
    }

    public void resetTextInput() {
        mCurrentState = STATE_SOFT_INPUT;
        mTextInput.setVisibility(View.VISIBLE);
    }

    @Override
    protected void init() {
        mEmojiInputButton.setOnClickListener(this);
        mMoreInputButton.setOnClickListener(this);
        mSendTextButton.setOnClickListener(this);
        mTextInput.addTextChangedListener(this);
        // The listener returns false, so the touch still reaches the EditText and places the
        // cursor; the keyboard is shown on the press itself.
        mTextInput.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                showSoftInput();
            }
            return false;
        });

        mTextInput.setOnKeyListener((view, keyCode, keyEvent) -> false);

        mTextInput.setOnEditorActionListener((v, actionId, event) -> false);
        // A keyboard close that did not come from this class still runs hideSoftInput, so the
        // panel and the dark look follow it.
        SoftKeyBoardUtil.addSoftKeyboardStateListener(getRootView(), new SoftKeyBoardUtil.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            }

            @Override
            public void onSoftKeyboardClosed() {
                hideSoftInput();
            }
        });
        // Typing a lone '@' asks the listener, if one is set, to open member selection.
        mTextInput.setOnMentionInputListener(mention -> {
            if ("@".equals(mention)) {
                if (mStartActivityListener != null) {
                    mStartActivityListener.onStartGroupMemberSelectActivity();
                }
            }
        });
    }

    public void showSoftInput() {
        // The panel is hidden first so the keyboard and the panel are not shown at the same time.
        mInputMoreView.setVisibility(GONE);
        mEmojiInputButton.setImageResource(R.mipmap.ic_input_face_dark);
        mTextInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mTextInput, 0);
        }
        if (mChatInputHandler != null) {
            // The handler runs 200 ms later, after the keyboard request has had time to take
            // effect.
            postDelayed(() -> mChatInputHandler.onInputAreaClick(), 200);
        }
        showLight();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
        mTextInput.clearFocus();
        mInputMoreView.setVisibility(GONE);
        showDark();
    }

    /**
     * 设置表情的点击事件
     */
    private void showFaceViewGroup() {
        // The fragment manager is fetched lazily the first time it is needed.
        if (mFragmentManager == null) mFragmentManager = mActivity.getSupportFragmentManager();
        // A new FaceFragment is made on every open, with the listener bound to that instance; the
        // previous one leaves the manager.
        if (mFaceFragment != null) mFragmentManager.beginTransaction().remove(mFaceFragment).commitAllowingStateLoss();
        mFaceFragment = new FaceFragment();
        mFaceFragment.setOnItemClickListener(new FaceFragment.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                // Inserts the emoji's filter text at the cursor, then rebuilds the whole field so
                // the token shows as an image in the font colour.
                int start = mTextInput.getSelectionStart();
                Editable editable = mTextInput.getText();
                if (editable == null) {
                    return;
                }
                editable.insert(start, emoji.getFilter());
                FaceManager.handlerEmojiText(mTextInput, editable.toString(), true, ColorUtils.getColor(R.color.fontColor));
            }

            @Override
            public void onDelete() {
                // When the cursor follows ']', the whole face token is deleted. For example, with
                // text of length 9 that ends in a known face token starting at index 2, delete(2,
                // 9) removes seven characters. Otherwise only one character goes, and that
                // includes bracketed text that is not a face.
                int start = mTextInput.getSelectionStart();
                Editable editable = mTextInput.getText();
                if (start <= 0) {
                    return;
                }
                boolean isFace = false;
                if (editable.charAt(start - 1) == ']') {
                    // The scan stops at the first '[' it finds, whether or not the bracketed text
                    // forms a face.
                    for (int i = start - 2; i >= 0; i--) {
                        if (editable.charAt(i) == '[') {
                            CharSequence faceChar = editable.subSequence(i, start);
                            if(FaceManager.isFaceChar(faceChar.toString())) {
                                editable.delete(i, start);
                                isFace = true;
                            }
                            break;
                        }
                    }
                }

                if (!isFace) {
                    editable.delete(start - 1, start);
                }
            }
        });
        mInputMoreView.setVisibility(VISIBLE);
        // The panel is emptied and a fresh container is added. Its id is the clock value cast to
        // int, which gives replace() a view id to host the fragment in.
        mInputMoreView.removeAllViews();
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setId((int) System.currentTimeMillis());
        mInputMoreView.addView(layout);
        mFragmentManager.beginTransaction().replace(layout.getId(), mFaceFragment).commitAllowingStateLoss();

        showLight();
    }

    @Override
    protected void startSendPhoto() {
        if (!checkPermission(SEND_PHOTO)) {
            return;
        }
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        // Assumes a current chat is set, because chatInfo is used without a null check.
        if (FIMUtils.isGroup(chatInfo.getChatId())) {
            Group group = FIMManager.getInstance().getGroupsInfo(chatInfo.getChatId());
            // 群组禁止发送图片
            if (group != null && (group.getSend_msg_limits() & 2) == 2) {
                ToastUtil.toastLongMessage(R.string.forbidSendPhoto);
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Requires mChatMoreFragment to exist; onClick ensures this by calling showInputMoreLayout
        // before the delayed call. On success the image is sent and the keyboard is closed.
        mChatMoreFragment.setCallback(new FUIKitCallBack<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Log.d(TAG, uri.toString());
                FIMUtils.sendImage(uri);
                hideSoftInput();
                mCurrentState = STATE_NONE_INPUT;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage(errMsg);
            }
        });
        mChatMoreFragment.startActivityForResult(intent, 1012);
    }

    private void showInputMoreLayout() {
        if (mFragmentManager == null) {
            mFragmentManager = mActivity.getSupportFragmentManager();
        }
        if (mChatMoreFragment == null) {
            mChatMoreFragment = new ChatMoreFragment();
        }
        // The actions are set again on every opening, so the current contents of
        // mInputMoreActionList are shown.
        mChatMoreFragment.setActions(mInputMoreActionList);
        mInputMoreView.setVisibility(VISIBLE);
        mFragmentManager.beginTransaction().replace(R.id.faceGroup, mChatMoreFragment).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.face_btn) {
            // The keyboard is hidden before the panel opens, and the 50 ms delay lets the close
            // start first.
            mCurrentState = STATE_FACE_INPUT;
            mEmojiInputButton.setImageResource(R.mipmap.ic_input_face_normal);
            hideSoftInput();
            BackgroundTasks.getInstance().postDelayed(() -> {
                showFaceViewGroup();
                if (mChatInputHandler != null) {
                    mChatInputHandler.onInputAreaClick();
                }
            }, 50);
        } else if (v.getId() == R.id.more_btn) {
            showInputMoreLayout();
            // The picker starts 100 ms later because fragment transactions commit asynchronously,
            // and the more fragment must be attached before it can launch an activity.
            BackgroundTasks.getInstance().postDelayed(this::startSendPhoto, 100);
        } else if (v.getId() == R.id.send_btn) {
            // mSendEnable is false whenever the trimmed text is empty.
            if (mSendEnable && mMessageHandler != null) {
                ArrayList<User> selectAt = ChatManagerKit.getInstance().getUserList();
                if (selectAt.size() > 0) {
                    // The message counts as @all only when the single selection has id 0 and the
                    // localized @all nickname; the flag is passed as 1 for @all and 0 otherwise.
                    boolean isAtAll = selectAt.size() == 1 && selectAt.get(0).getId() == 0 && FUIKit.getString(R.string.atAll).equals(selectAt.get(0).getNickName());
                    Message message = MessageInfoUtil.buildAtMessage(mTextInput.getText().toString(), selectAt, isAtAll ? 1 : 0);
                    mMessageHandler.sendMessage(message);
                    // Clearing the field fires afterTextChanged with empty text, which clears the
                    // selected users and removes the draft.
                    mTextInput.setText("");
                } else {
                    Message message = MessageInfoUtil.buildTextMessage(mTextInput.getText().toString());
                    mMessageHandler.sendMessage(message);
                    mTextInput.setText("");
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mInputContent = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only text counts as empty: sending is disabled, the more button is shown and
        // any @ selections are dropped.
        if (TextUtils.isEmpty(editable.toString().trim())){
            mSendEnable = false;
            showMoreInputButton(View.VISIBLE);
            ChatManagerKit.getInstance().clearUser();
        } else {
            mSendEnable = true;
            showMoreInputButton(View.GONE);

            if (mTextInput.getLineCount() != mLastMsgLineCount) {
                mLastMsgLineCount = mTextInput.getLineCount();
                if (mChatInputHandler != null) {
                    mChatInputHandler.onInputAreaClick();
                }
            }
             // Emoji spans are rebuilt only when the text differs from the pre-edit snapshot,
             // which skips passes where the content did not change.
             if(!TextUtils.equals(mInputContent, mTextInput.getText().toString())){
                 int color = ColorUtils.getColor(R.color.fontColor);
                 FaceManager.handlerEmojiText(mTextInput,mTextInput.getText().toString(),true, color);
            }
        }

        // Drafts are keyed by chat id and stored trimmed; emptying the field removes the draft for
        // that chat.
        ChatInfo chatInfo = ChatManagerKit.getInstance().getCurrentChatInfo();
        if(chatInfo != null){
            if (TextUtils.isEmpty(editable.toString().trim())) {
                DraftUtil.removeDraft(chatInfo.getChatId());
            } else {
                DraftUtil.addDraft(chatInfo.getChatId(), editable.toString().trim());
            }
        }
    }

    public void setChatLayout(IChatLayout layout) {
        mChatLayout = layout;
    }

    public void setChatInputHandler(ChatInputHandler handler) {
        mChatInputHandler = handler;
    }

    private MessageHandler mMessageHandler;
    private boolean mSendEnable;

    public void setMessageHandler(MessageHandler messageHandler) {
        mMessageHandler = messageHandler;
    }

    public interface MessageHandler<T> {
        int SEND_MESSAGE_CODE = 992572585;

        /**
         * 发送消息
         */
        void sendMessage(T message);
    }

    /**
     * 输入区域点击事件处理
     */
    public interface ChatInputHandler {
        int RECORD_START = 1;
        int RECORD_STOP = 2;
        int RECORD_CANCEL = 3;
        int RECORD_TOO_SHORT = 4;
        int RECORD_FAILED = 5;

        /**
         * 输入区域点击事件处理
         */
        void onInputAreaClick();

        /**
         * 录音状态变化
         */
        void onRecordStatusChanged(int state);
    }
}
