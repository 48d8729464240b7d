/*
 * An image view that wiggles by rotating about its bottom centre, repeating every five seconds
 * while visible, through a self-reposting runnable.
 */
package com.velvera.live.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import java.lang.ref.WeakReference

class ShakeImageView : AppCompatImageView {
	private val shakeTask by lazy { Shake(this) }
	/**
	 * Rotation keyframes in degrees: swings to -15, 15, -15, 15, then settles back at 0.
	 */
	private val animator: ObjectAnimator by lazy { ObjectAnimator.ofFloat(this, "rotation", 0f, -15f, 15f, -15f, 15f, 0f) }

	constructor(context: Context) : super(context) {}
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Pivot at bottom centre, e.g. a 40x60 view rotates about (20, 60).
		pivotX = measuredWidth * 0.5f
		pivotY = measuredHeight * 1.0f
	}

	override fun setVisibility(visibility: Int) {
		super.setVisibility(visibility)
		if (visibility == VISIBLE) {
			shake()
		} else {
			removeCallbacks(shakeTask)
		}
	}

	override fun onDetachedFromWindow() {
		super.onDetachedFromWindow()
		removeCallbacks(shakeTask)
	}

	/**
	 * Clearing pending callbacks first keeps at most one delayed repeat queued when shake() is
	 * called again.
	 */
	fun shake() {
		removeCallbacks(shakeTask)
		animator.start()
		postDelayed(shakeTask, 5000)
	}

	class Shake(
		view: ShakeImageView
	) : Runnable {
		/**
		 * Weak reference: once the view is collected, run() does nothing and the repeat chain
		 * ends.
		 */
		private val holder by lazy { WeakReference(view) }

		override fun run() {
			holder.get()?.shake()
		}

		companion object {
			const val JCOEA_NXCGZCES_DMUNARYD_BWNSWYMMD = 1880538451
			const val NIRMKJIH_IQH_XMJHPN_AMOF = 912444857
		}
	}
}
