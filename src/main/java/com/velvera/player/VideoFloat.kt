/*
 * A GSY video player that inflates its own float layout and overrides the seek, volume and
 * brightness dialog methods with empty bodies, so those popups never appear.
 */
package com.velvera.player

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class VideoFloat : StandardGSYVideoPlayer {
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

	override fun getLayoutId(): Int {
		return R.layout.layout_video_player_float
	}

	override fun changeUiToError() {
		super.changeUiToError()
	}

	/**
	 * Empty on purpose: no seek-preview dialog appears during drag gestures.
	 */
	override fun showProgressDialog(deltaX: Float, seekTime: String, seekTimePosition: Int, totalTime: String, totalTimeDuration: Int) {
	}

	override fun showVolumeDialog(deltaY: Float, volumePercent: Int) {

	}

	override fun showBrightnessDialog(percent: Float) {

	}

	companion object {
		const val EESEEPVK_VBMFGMVPM_XXTMTGHQA_EFHOPAE = 279919956
	}
}
