/*
 * Lays each danmu item, text or image, into a horizontal row picked round-robin by fly. It then
 * animates translationX from the layout's right edge until the item is fully past the left edge.
 * nextRow is the shared row counter, and setEnabled(false) removes only DanmuView children.
 */
package com.velvera.live.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.velvera.live.R

/**
 * Danmu over the player: each item enters at the right edge on the next of the rows and crosses
 * to the left at one speed, then removes itself. Disabled, text is dropped and what flies is
 * cleared; image items still fly.
 */
class DanmuLayout : FrameLayout {

    private var nextRow = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        if (!enabled) {
            // Walks backwards so that removing a child does not shift the ones still to visit.
            for (i in childCount - 1 downTo 0) {
                if (getChildAt(i) is DanmuView) removeViewAt(i)
            }
        }
    }

    fun addDanmu(text: String?) {
        if (!isEnabled || text.isNullOrEmpty()) {
            return
        }
        val view = DanmuView(context, this).apply {
            this.text = text
            setTextColor(resources.getColor(R.color.white))
            textSize = 14f
            setShadowLayer(2f, 1f, 1f, resources.getColor(R.color.black))
            maxLines = 1
        }
        fly(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).addListener(DanmuViewAnimatorListener(view))
    }

    fun addImageDanmu(@DrawableRes resId: Int, width: Int, height: Int): View {
        val view = DanmuImageView(context, this).apply { setImageResource(resId) }
        fly(view, width, height).addListener(DanmuImageViewAnimatorListener(view))
        return view
    }

    private fun fly(view: View, width: Int, height: Int): ObjectAnimator {
        val rowHeight = resources.getDimensionPixelSize(R.dimen.dp35)
        // At least one row, even in a layout shorter than a row.
        val rows = (this.height / rowHeight).coerceAtLeast(1)
        // The modulo keeps the row in range if the layout has shrunk since the last call. A 300 px
        // height with 105 px rows gives two rows, with tops at 0 and 105.
        addView(view, LayoutParams(width, height).apply { topMargin = nextRow % rows * rowHeight })
        nextRow = (nextRow + 1) % rows
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val from = this.width.toFloat()
        val to = -view.measuredWidth.toFloat()
        return ObjectAnimator.ofFloat(view, "translationX", from, to).apply {
            interpolator = LinearInterpolator()
            // Time follows distance in dp, so each item moves one dp per 15 ms. A 1080 px width
            // plus 300 px of text at density 3 is 460 dp, or 6900 ms.
            duration = ((from - to) / resources.displayMetrics.density * MS_PER_DP).toLong()
            start()
        }
    }

    companion object {
        private const val MS_PER_DP = 15
    }
}
