// Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer.video): the standard
// look over GSYBaseVideoPlayer: which controls each state shows, the start icon, and a small dialog
// with the seek time while dragging (volume and brightness show in it too).
package com.shuyu.gsyvideoplayer.video;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

import java.util.Locale;

public abstract class StandardGSYVideoPlayer extends GSYBaseVideoPlayer {

    protected Dialog mProgressDialog;
    protected TextView mDialogText;
    protected int mDialogProgressHighLightColor = Color.WHITE;
    protected int mDialogProgressNormalColor = Color.LTGRAY;

    public StandardGSYVideoPlayer(Context context) {
        super(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * The library's state methods also switch a loading indicator, the cover image and a thin
     * bottom progress bar; here only the top bar, bottom bar, start button and lock ever change.
     */
    @Override
    protected void changeUiToNormal() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
    }

    @Override
    protected void changeUiToPreparingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    protected void changeUiToPrepareingClear() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    @Override
    protected void changeUiToPlayingShow() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
        setViewShowState(mLockScreen, mIfCurrentIsFullscreen && mNeedLockFull ? VISIBLE : GONE);
    }

    @Override
    protected void changeUiToPlayingClear() {
        hideAllWidget();
    }

    @Override
    protected void changeUiToPauseShow() {
        changeUiToPlayingShow();
    }

    @Override
    protected void changeUiToError() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, VISIBLE);
    }

    @Override
    protected void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
        setViewShowState(mLockScreen, GONE);
    }

    @Override
    protected void updateStartImage() {
        // System icons replace the library's own; the library also has an error icon and animates
        // its own play view, which this code leaves untouched.
        if (mStartButton instanceof ImageView) {
            ((ImageView) mStartButton).setImageResource(mCurrentState == CURRENT_STATE_PLAYING
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    protected void setDialogProgressColor(int highLightColor, int normalColor) {
        mDialogProgressHighLightColor = highLightColor;
        mDialogProgressNormalColor = normalColor;
    }

    /**
     * One plain text dialog serves seeking, volume and brightness, where the library shows a
     * separate dialog with its own layout for each.
     */
    private void showDialogText(CharSequence text, int color) {
        if (mProgressDialog == null) {
            Context context = getActivityContext();
            if (context == null) {
                return;
            }
            mDialogText = new TextView(context);
            mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            mDialogText.setBackgroundColor(0xCC000000);
            mProgressDialog = new Dialog(context);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setContentView(mDialogText);
        }
        mDialogText.setTextColor(color);
        mDialogText.setText(text);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissDialogText() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
        showDialogText(seekTime + " / " + totalTime, deltaX >= 0 ? mDialogProgressHighLightColor : mDialogProgressNormalColor);
    }

    @Override
    protected void dismissProgressDialog() {
        dismissDialogText();
    }

    @Override
    protected void showVolumeDialog(float deltaY, int volumePercent) {
        showDialogText(String.format(Locale.US, "%d%%", Math.max(0, Math.min(100, volumePercent))), mDialogProgressHighLightColor);
    }

    @Override
    protected void dismissVolumeDialog() {
        dismissDialogText();
    }

    @Override
    protected void showBrightnessDialog(float percent) {
        showDialogText(String.format(Locale.US, "%d%%", (int) (percent * 100)), mDialogProgressHighLightColor);
    }

    @Override
    protected void dismissBrightnessDialog() {
        dismissDialogText();
    }
}
