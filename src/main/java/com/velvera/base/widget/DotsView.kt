/*
 * Draws count dots of 6dp with 6dp gaps, centred in the area inside the padding. Taps become dot
 * indexes through the same geometry used for drawing. setDots changes the size, so it asks for a
 * new measure; select only redraws.
 */
package com.velvera.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.velvera.base.R
import com.velvera.base.util.getColor

/**
 * A row of page dots, the selected one in the primary colour. Tapping a dot passes its index to the
 * listener.
 */
class DotsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var count = 0
    private var selected = 0
    private var listener: ((Int) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dot = resources.displayMetrics.density * 6
    private val gap = dot

    fun setDots(count: Int) {
        this.count = count
        requestLayout()
        invalidate()
    }

    fun select(index: Int) {
        selected = index
        invalidate()
    }

    fun setDotListener(listener: (position: Int) -> Unit) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Wraps the dots: 3 dots at density 2 take 3*12 + 2*12 = 60 pixels plus padding;
        // coerceAtLeast keeps 0 dots at 0 width.
        val width = (count * dot + (count - 1).coerceAtLeast(0) * gap).toInt() + paddingLeft + paddingRight
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(dot.toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    /**
     * Centres the row; drawing and hit-testing share this start, so taps match what is drawn.
     */
    private fun startX() = paddingLeft + (width - paddingLeft - paddingRight - (count * dot + (count - 1) * gap)) / 2

    override fun onDraw(canvas: Canvas) {
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            paint.color = if (i == selected) getColor(R.color.colorPrimary) else getColor(R.color.dot_unselected)
            canvas.drawCircle(startX() + i * (dot + gap) + dot / 2, cy, dot / 2, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener or dots the touch goes to View; otherwise every event is consumed, so
        // ACTION_UP arrives.
        if (listener == null || count == 0) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            // Adding half a gap splits each gap between its two neighbours: with 12px dots and
            // gaps, a tap 20px past the start gives (20 + 6) / 24 = 1.
            val index = ((event.x - startX() + gap / 2) / (dot + gap)).toInt()
            if (index in 0 until count) listener?.invoke(index)
        }
        return true
    }
}
