package com.velvera.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame with fully rounded ends, filled with one colour (the background colour given in the
 * layout, until setColor).
 */
class RoundRectLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val shape = GradientDrawable().apply {
        setColor((background as? ColorDrawable)?.color ?: Color.TRANSPARENT)
    }

    init {
        background = shape
        clipToOutline = true
    }

    fun setColor(color: Int) {
        shape.setColor(color)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shape.cornerRadius = minOf(w, h) / 2f
    }
}
