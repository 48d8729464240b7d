/*
 * Draws one bar in two colours. The first part runs from the left over the home count's share of
 * home plus visit, and the second covers the rest. Each setter stores its count and redraws.
 */
package com.velvera.live.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.velvera.base.util.getColor
import com.velvera.live.R

/** A bar split between the home share (from the left) and the visiting share. */
class StatLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var home = 0
    private var visit = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setValueHome(value: Int) {
        home = value
        invalidate()
    }

    fun setValueVisit(value: Int) {
        visit = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val total = home + visit
        // With both counts at zero the bar splits in half instead of dividing by zero. For
        // example, home 3 and visit 1 on a 200-pixel view put the split at 150.
        val split = if (total == 0) width / 2f else width.toFloat() * home / total
        paint.color = getColor(R.color._3E7BED)
        canvas.drawRect(0f, 0f, split, height.toFloat(), paint)
        paint.color = getColor(R.color._F0082E)
        canvas.drawRect(split, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
