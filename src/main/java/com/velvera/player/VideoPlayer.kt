/*
 * A video player view built on StandardGSYVideoPlayer that swaps in its own layout, icons, gesture
 * handling and control overlays. The init override wires the big pause button and the 10-second
 * skip buttons. Touch handling works in two stages: touchSurfaceMoveFullLogic decides once per
 * gesture whether it seeks, changes volume or changes brightness, then touchSurfaceMove applies
 * that choice on each move. The isMovie and isPictureInPicture flags are read only when
 * changeUiToPlayingShow runs, so set them before that state change. The other UI-state overrides
 * hide the back/forward row and the progress bar.
 */
package com.velvera.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ColorUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.velvera.base.util.getString
import com.velvera.base.util.gone
import com.velvera.base.util.invisible
import com.velvera.base.util.load
import com.velvera.base.util.setSize
import com.velvera.base.util.visible
import com.velvera.base.util.SoftKeyBoardUtil

class VideoPlayer : StandardGSYVideoPlayer {
    /**
     * Each view is looked up on its first read and then cached for the life of this player.
     */
    val errorRetryButton by lazy { findViewById<View>(R.id.errorRetryButton) }
    val errorBackButton by lazy { findViewById<View>(R.id.errorBackButton) }
    val remotePlayButton by lazy { findViewById<View>(R.id.ivRemotePlay) }
    val danmuSwitch by lazy { findViewById<ImageView>(R.id.danmuSwitch) }
    val routerView by lazy { findViewById<View>(R.id.routerView) }
    val ivQRCode by lazy { findViewById<ImageView>(R.id.ivQRCodeShare) }
    val qrCodeView by lazy { findViewById<View>(R.id.qrCodeView) }
    val ivPicInPic by lazy { findViewById<View>(R.id.pictureInPicture) }
    val editDanmu by lazy { findViewById<EditText>(R.id.etChatMsg) }
    val tvDanmu by lazy { findViewById<TextView>(R.id.tvSendMsg) }
    val changeRouter by lazy { findViewById<TextView>(R.id.changeRouter) }

    val lvInputDanmu by lazy { findViewById<View>(R.id.lvInputDanmu) }

    val tvTitle by lazy { findViewById<TextView>(R.id.tvAnchorName) }

    val tvFansNum by lazy { findViewById<TextView>(R.id.tvFansNum) }

    val imgAnchor by lazy { findViewById<ImageView>(R.id.imgAnchor) }

    val tvChat by lazy { findViewById<TextView>(R.id.tvChat) }

    val lvAnchor by lazy { findViewById<View>(R.id.lvAnchor) }

    /**
     * showErrorView gates both showError and hideError. supportDragProgress gates drag seeking in
     * touchSurfaceMove and the release handling in touchSurfaceUp.
     */
    var showErrorView = true
    var supportDragProgress = true

    companion object{
        const val REMOTE_PLAY_CODE = 1259106700
    }

    /**
     * Read by changeUiToPlayingShow, where true keeps the start button hidden.
     */
    private var isPictureInPicture = false

    fun isPictureInPicture(): Boolean {
        return isPictureInPicture
    }

    fun setPictureInPicture(isPictureInPicture: Boolean) {
        this.isPictureInPicture = isPictureInPicture
    }

    /**
     * Read by changeUiToPlayingShow, where true shows the progress bar and the back/forward row.
     */
    private var isMovie = false

    fun isMovie(): Boolean {
        return isMovie
    }

    fun setMovie(isMovie: Boolean) {
        this.isMovie = isMovie
    }

    /**
     * All three constructors apply the same setup: controls hide after 5000 ms, plus the
     * fullscreen enlarge and shrink icons. Keep them in step.
     */
    constructor(context: Context) : super(context) {
        setDismissControlTime(5000)
        setEnlargeImageRes(R.mipmap.ic_player_fullscreen)
        setShrinkImageRes(R.mipmap.ic_player_small)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setDismissControlTime(5000)
        setEnlargeImageRes(R.mipmap.ic_player_fullscreen)
        setShrinkImageRes(R.mipmap.ic_player_small)
    }

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag) {
        setDismissControlTime(5000)
        setEnlargeImageRes(R.mipmap.ic_player_fullscreen)
        setShrinkImageRes(R.mipmap.ic_player_small)
    }

    override fun init(context: Context?) {
        super.init(context)
        setNeedLockFull(true)
        // With an offset of 0, the edge checks in touchSurfaceMoveFullLogic pass for any touch
        // that is not exactly on the screen edge.
        mSeekEndOffset = 0
        findViewById<ImageView>(R.id.pausePlayBig).setOnClickListener { clickStartIcon() }
        findViewById<ImageView>(R.id.back10s).setOnClickListener {
            // Steps back 10000 ms and clamps at zero, so a position of 4000 gives -6000, which
            // becomes 0. The controls are then hidden.
            var p = GSYVideoManager.instance().currentPosition - 10000
            seekTo(if (p < 0L) 0L else p)
            hideAllWidget()
        }
        findViewById<ImageView>(R.id.forward10s).setOnClickListener {
            // Adds 10000 ms to the current position and then hides the controls.
            seekTo(GSYVideoManager.instance().currentPosition + 10000)
            hideAllWidget()
        }
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The QR image becomes a square a quarter of the shorter side, so 1920x1080 gives 270. The
        // QR panel's width is set to 16:9 of the height, so h=1080 gives 1920. Reassigning
        // layoutParams makes the width change take effect.
        ivQRCode.setSize(Math.min(w, h) / 4)
        qrCodeView.layoutParams.apply {
            width = (h / 9f * 16f).toInt()
        }.let {
            qrCodeView.layoutParams = it
        }
    }

    override fun getLayoutId(): Int = R.layout.layout_video_player

    /**
     * Runs only when mStartButton is an ImageView. In that case the small and big start icons
     * follow the state together, and the error state clears both by setting resource 0.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView =mStartButton as ImageView
            when (mCurrentState) {
                CURRENT_STATE_PLAYING -> imageView.setImageResource(R.mipmap.ic_player_pause)
                CURRENT_STATE_ERROR -> imageView.setImageResource(0)
                else -> imageView.setImageResource(R.mipmap.ic_player_play)
            }

            findViewById<ImageView>(R.id.pausePlayBig).setImageResource(
                    if(mCurrentState == CURRENT_STATE_PLAYING){
                        R.mipmap.ic_player_pause_big
                    }else if(mCurrentState == CURRENT_STATE_ERROR){
                        0
                    }else{
                        R.mipmap.ic_player_play_big
                    }
            )
        }
    }

    override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {
        findViewById<LinearLayout>(R.id.changeValueLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivValueType).setImageResource(R.mipmap.ic_player_volume)
        // The shown volume is clamped to 0..100, so 130 displays as 100 and -5 as 0.
        findViewById<TextView>(R.id.tvValue).text = "${volumePercent.coerceAtLeast(0)
                .coerceAtMost(100)}"
    }

    override fun dismissVolumeDialog() {
        findViewById<LinearLayout>(R.id.changeValueLayout).visibility = View.GONE
    }

    override fun showBrightnessDialog(percent: Float) {
        findViewById<LinearLayout>(R.id.changeValueLayout).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.ivValueType).setImageResource(R.mipmap.ic_player_brightness)
        // percent is a fraction: 0.456 becomes 45, and values outside 0..1 are clamped to 0..100.
        findViewById<TextView>(R.id.tvValue).text =
                "${(percent * 100).toInt().coerceAtLeast(0).coerceAtMost(100)}"
    }

    override fun dismissBrightnessDialog() {
        findViewById<LinearLayout>(R.id.changeValueLayout).visibility = View.GONE
    }

    fun isLock() = mLockCurScreen

    /**
     * Besides the base error UI, shows the error overlay if enabled and hides the back/forward
     * row.
     */
    override fun changeUiToError() {
        super.changeUiToError()
        showError()
        setViewShowState(findViewById<LinearLayout>(R.id.backForward), View.INVISIBLE)
    }

    fun showError() {
        if (showErrorView)
        findViewById<RelativeLayout>(R.id.errorView).visible()
    }

    fun hideError() {
        if (showErrorView)
        findViewById<RelativeLayout>(R.id.errorView).gone()
    }

    /**
     * Seekbar value at the previous user callback. It makes the delta passed to showProgressDialog
     * per step rather than cumulative.
     */
    private var lastTouchProgress = 0
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        super.onProgressChanged(seekBar, progress, fromUser)
        if (fromUser && seekBar != null) {
            val duration = getDuration()
            // Treats progress as a percentage of the duration: progress 25 with a duration of
            // 200000 ms gives 50000, capped at the duration.
            mSeekTimePosition = (progress * 1.0f / 100 * duration).toInt()
            if (mSeekTimePosition > duration)
                mSeekTimePosition = duration
            setDialogProgressColor(ColorUtils.getColor(R.color._91E71C), ColorUtils.getColor(R.color.white))
            val seekTime = CommonUtil.stringForTime(mSeekTimePosition)
            val totalTime = CommonUtil.stringForTime(duration)
            // The sign of the progress delta gives the drag direction to the dialog. The baseline
            // then moves to the current progress.
            showProgressDialog((progress - lastTouchProgress).toFloat(), seekTime, mSeekTimePosition, totalTime, duration)
            mCurrentTimeTextView.text = seekTime
            lastTouchProgress = progress
            // The start button stays hidden while the user scrubs the seekbar.
            startButton.gone()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        super.onStartTrackingTouch(seekBar)
        // Resets the baseline so the first drag delta is measured from where the touch started.
        lastTouchProgress = seekBar?.progress ?: 0
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        super.onStopTrackingTouch(seekBar)
        dismissProgressDialog()
    }

    /**
     * In landscape the stored screen width and height are swapped, so curWidth and curHeight
     * follow the current orientation. Without an activity context both stay 0.
     */
    override fun touchSurfaceMove(deltaX: Float, deltaY: Float, y: Float) {
        var curWidth = 0
        var curHeight = 0
        if (activityContext != null) {
            val contextAt = activityContext as Activity
            curWidth = if (CommonUtil.getCurrentScreenLand(contextAt)) mScreenHeight else mScreenWidth
            curHeight = if (CommonUtil.getCurrentScreenLand(contextAt)) mScreenWidth else mScreenHeight
        }
        if (mChangePosition && supportDragProgress) {
            val totalTimeDuration = getDuration()
            // Seek target = mDownPosition + deltaX * duration / width / mSeekRatio. Example:
            // duration 600000, width 1080, deltaX 540, ratio 1 moves the target 300000 ms past the
            // down position.
            mSeekTimePosition = (mDownPosition.toFloat() + deltaX * totalTimeDuration / curWidth.toFloat() / mSeekRatio).toInt()
            // The drag target is kept between 0 and the duration.
            if (mSeekTimePosition > totalTimeDuration)
                mSeekTimePosition = totalTimeDuration
            if (mSeekTimePosition < 0)
                mSeekTimePosition = 0
            val seekTime = CommonUtil.stringForTime(mSeekTimePosition)
            val totalTime = CommonUtil.stringForTime(totalTimeDuration)
            showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration)
        } else if (mChangeVolume) {
            // deltaY is negated so an upward drag raises the volume. A drag of a third of the
            // height spans the full range: max 15 with height 1920 and 640 up gives deltaV = 15 *
            // 640 * 3 / 1920 = 15.
            val upDeltaY = -deltaY
            val max = mAudioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            val deltaV = (max * upDeltaY * 3f / curHeight.toFloat()).toInt()
            mAudioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaV, 0)
            // The percentage uses the same scale, starting from the volume captured at gesture
            // start, and is clamped only when displayed.
            val volumePercent: Int = (mGestureDownVolume * 100 / max + upDeltaY * 3f * 100f / curHeight.toFloat()).toInt()
            showVolumeDialog(-upDeltaY, volumePercent)
        } else if (mBrightness) {
            // Brightness changes by the drag as a fraction of the height. mDownY is moved to the
            // current y, so the next step starts from here.
            onBrightnessSlide(-deltaY / curHeight.toFloat())
            mDownY = y
        }
    }

    override fun touchSurfaceUp() {
        // A position gesture with drag seeking disabled skips the base release handling. All other
        // gestures use it.
        if (mChangePosition) {
            if (supportDragProgress)
                super.touchSurfaceUp()
        } else super.touchSurfaceUp()
    }

    override fun touchSurfaceMoveFullLogic(absDeltaX: Float, absDeltaY: Float) {
        var curWidth = 0
        curWidth = if (activityContext != null) {
            if (CommonUtil.getCurrentScreenLand(activityContext as Activity)) mScreenHeight else mScreenWidth
        } else 0
        // Nothing happens until either axis moves past mThreshold. The progress timer is then
        // cancelled, and horizontal movement wins whenever it reaches the threshold.
        if (absDeltaX > mThreshold || absDeltaY > mThreshold) {
            cancelProgressTimer()
            if (absDeltaX >= mThreshold) { // 调整进度
                if (Math.abs(CommonUtil.getScreenWidth(context) - mDownX) > mSeekEndOffset) {
                    mChangePosition = true
                    mDownPosition = currentPositionWhenPlaying
                } else {
                    mShowVKey = true
                }
            } else { // 如果y轴滑动距离超过设置的处理范围，那么进行滑动事件处理
                val screenHeight: Int = CommonUtil.getScreenHeight(context)
                val downY = Math.abs(screenHeight - mDownY)
                val isMoveSystemUI = downY > mSeekEndOffset
                // The mode is chosen only on the first qualifying move of a gesture. The left
                // third controls brightness and the right third controls volume: with curWidth
                // 1080, x < 356.4 means brightness and x > 723.6 means volume. The middle does
                // neither.
                if (mFirstTouch) {
                    mFirstTouch = false
                    mBrightness = mDownX < curWidth * 0.33f && isMoveSystemUI
                    if (!mBrightness) {
                        mChangeVolume = mDownX > curWidth * 0.67f && isMoveSystemUI
                        // The starting volume is captured here as the baseline touchSurfaceMove
                        // adds to.
                        mGestureDownVolume = mAudioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
                    }
                }
                mShowVKey = !isMoveSystemUI
            }
        }
    }

    /**
     * Fills the anchor header: the name, the localized fans label followed by the count, and the
     * portrait loaded into imgAnchor.
     */
    fun setRoomInfo(nickname: String?, portrait: String?, fansNumber: Int?) {
        tvTitle.text = nickname
        tvFansNum.text = "${getString(R.string.fansNum)}: $fansNumber"
        imgAnchor.load(portrait)
    }

    /**
     * When entering the clear preparing state, closes the keyboard opened from the danmu input and
     * hides the back/forward row and the progress bar.
     */
    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
        SoftKeyBoardUtil.hideKeyBoard(editDanmu)
        setViewShowState(findViewById<LinearLayout>(R.id.backForward), View.INVISIBLE)
        setViewShowState(findViewById<SeekBar>(R.id.progress), View.INVISIBLE)
    }

    /**
     * Same extra steps as the preparing clear state: closes the keyboard and hides the
     * back/forward row and the progress bar.
     */
    override fun changeUiToPlayingClear() {
        super.changeUiToPlayingClear()
        SoftKeyBoardUtil.hideKeyBoard(editDanmu)
        setViewShowState(findViewById<LinearLayout>(R.id.backForward), View.INVISIBLE)
        setViewShowState(findViewById<SeekBar>(R.id.progress), View.INVISIBLE)
    }

    /**
     * Uses invisible rather than gone, so these six controls keep their layout space.
     * showController restores the same set.
     */
    fun hideController() {
        danmuSwitch.invisible()
        remotePlayButton.invisible()
        ivPicInPic.invisible()
        routerView.invisible()
        findViewById<ImageView>(R.id.fullscreen).invisible()
        findViewById<ImageView>(R.id.start).invisible()
    }

    fun showController() {
        danmuSwitch.visible()
        remotePlayButton.visible()
        ivPicInPic.visible()
        routerView.visible()
        findViewById<ImageView>(R.id.fullscreen).visible()
        findViewById<ImageView>(R.id.start).visible()
    }

    /**
     * The base playing UI is adjusted afterwards: the progress bar and the back/forward row show
     * only for movies, and the start button shows only outside picture-in-picture.
     */
    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        if (isMovie) {
            setViewShowState(findViewById<SeekBar>(R.id.progress), View.VISIBLE)
            setViewShowState(findViewById<LinearLayout>(R.id.backForward), View.VISIBLE)
        } else {
            setViewShowState(findViewById<SeekBar>(R.id.progress), View.INVISIBLE)
            setViewShowState(findViewById<LinearLayout>(R.id.backForward), View.INVISIBLE)
        }
        if (isPictureInPicture) {
            findViewById<ImageView>(R.id.start).invisible()
        } else {
            findViewById<ImageView>(R.id.start).visible()
        }
    }

    /**
     * Public wrappers over the inherited protected auto-hide timer methods.
     */
    fun cancelDismissTimer() {
        cancelDismissControlViewTimer()
    }

    fun startDismissTimer() {
        startDismissControlViewTimer()
    }

    /**
     * Also hides the back/forward row and the progress bar, which the skip buttons rely on after
     * seeking.
     */
    override fun hideAllWidget() {
        super.hideAllWidget()
        setViewShowState(findViewById<LinearLayout>(R.id.backForward), View.INVISIBLE)
        setViewShowState(findViewById<SeekBar>(R.id.progress), View.INVISIBLE)
    }
}
