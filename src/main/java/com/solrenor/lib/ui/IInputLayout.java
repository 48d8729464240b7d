/*
 * Declares what a chat screen can set on its input bar: hiding the audio, emoji or more inputs and
 * single more-panel actions, replacing the more panel with a fragment or a click handler, adding
 * actions, asking about call support and reaching the text field.
 */
package com.solrenor.lib.ui;

import android.view.View;
import android.widget.EditText;

import com.solrenor.lib.widget.BaseInputFragment;

/**
 * The input bar of a chat.
 */
public interface IInputLayout {

    void disableAudioInput(boolean disable);

    void disableEmojiInput(boolean disable);

    void disableMoreInput(boolean disable);

    void replaceMoreInput(BaseInputFragment fragment);

    void replaceMoreInput(View.OnClickListener listener);

    void disableSendPhotoAction(boolean disable);

    void disableCaptureAction(boolean disable);

    void disableVideoRecordAction(boolean disable);

    void disableSendFileAction(boolean disable);

    boolean enableAudioCall();

    boolean enableVideoCall();

    void addAction(ChatMoreAction action);

    EditText getInputText();
}
