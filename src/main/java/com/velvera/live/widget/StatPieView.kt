/*
 * Draws a ring in two colours. The home arc starts at the top and sweeps clockwise by its share of
 * home plus visit, and the visiting arc continues from there to close the circle. Each setter
 * stores its count and redraws.
 */
package com.velvera.live.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.velvera.base.util.getColor
import com.velvera.live.R

/** A ring split between the home share (from the top, clockwise) and the visiting share. */
class StatPieView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var home = 0
    private var visit = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val oval = RectF()

    fun setValueHome(value: Int) {
        home = value
        invalidate()
    }

    fun setValueVisit(value: Int) {
        visit = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is centred on the oval's path. Insetting the oval by a full stroke width, an
        // eighth of the view's width, keeps the outer half of the stroke inside the view.
        val stroke = width / 8f
        paint.strokeWidth = stroke
        oval.set(stroke, stroke, width - stroke, height - stroke)
        val total = home + visit
        // Both counts at zero give two half rings. For example, home 1 and visit 3 sweep 90
        // degrees from -90, which is the top, and the second arc takes the remaining 270.
        val homeSweep = if (total == 0) 180f else 360f * home / total
        paint.color = getColor(R.color._3E7BED)
        canvas.drawArc(oval, -90f, homeSweep, false, paint)
        paint.color = getColor(R.color._F0082E)
        canvas.drawArc(oval, -90f + homeSweep, 360f - homeSweep, false, paint)
    }
}
