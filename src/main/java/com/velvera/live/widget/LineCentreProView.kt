/*
 * Draws a rounded progress bar. A light grey track fills the whole view, a primary-coloured fill
 * is cut to the whole-number share of progress over maxProgress, and that share is written in
 * white, centred. Setting either property redraws the view, and onDraw reuses one Paint and one
 * RectF for every draw.
 */
package com.velvera.live.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.velvera.live.R

/**
 * A rounded progress bar with the percentage written in its middle.
 */
class LineCentreProView : View {
	var progress = 0.0
		set(value) {
			field = value
			invalidate()
		}
	var maxProgress = 100.0
		set(value) {
			field = value
			invalidate()
		}

	private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val rect = RectF()

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	/**
	 * Truncates toward zero and then clamps to 0..100. For example, progress 37.9 of 50 gives 75,
	 * and a value above the maximum or below zero stays in range. A maximum of zero or less gives
	 * 0 rather than dividing by it.
	 */
	private fun percent(): Int = if (maxProgress <= 0) 0 else (progress / maxProgress * 100).toInt().coerceIn(0, 100)

	override fun onDraw(canvas: Canvas) {
		val radius = height / 2f
		rect.set(0f, 0f, width.toFloat(), height.toFloat())
		paint.color = Color.LTGRAY
		canvas.drawRoundRect(rect, radius, radius, paint)
		// Only the right edge of the track rect changes here, so the fill keeps the track's height
		// and corner radius, and at 0% it has no width.
		rect.right = width * percent() / 100f
		paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
		canvas.drawRoundRect(rect, radius, radius, paint)
		paint.color = Color.WHITE
		paint.textSize = height * 0.6f
		paint.textAlign = Paint.Align.CENTER
		// Ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the glyphs sit centred on the middle line.
		canvas.drawText("${percent()}%", width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
	}
}
