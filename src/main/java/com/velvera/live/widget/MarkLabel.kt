/*
 * A single-line, clickable text chip that sets its own padding, colour, background and margin
 * layout params, so a parent can add it as it is; setTitle only replaces the text.
 */
package com.velvera.live.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.MarginLayoutParams
import androidx.appcompat.widget.AppCompatTextView
import com.velvera.live.R

/**
 * A search word as a rounded chip.
 */
class MarkLabel(context: Context) : AppCompatTextView(context) {

    init {
        val h = resources.getDimensionPixelSize(R.dimen.dp12)
        val v = resources.getDimensionPixelSize(R.dimen.dp4)
        setPadding(h, v, h, v)
        gravity = Gravity.CENTER
        maxLines = 1
        textSize = 13f
        setTextColor(resources.getColor(R.color.fontColor))
        setBackgroundResource(R.drawable.shape_mark_label)
        isClickable = true
        // The margins reuse the padding sizes: the vertical size above and below, and half the
        // horizontal size on the right, so chips placed in a row sit h / 2 apart.
        layoutParams = MarginLayoutParams(MarginLayoutParams.WRAP_CONTENT, MarginLayoutParams.WRAP_CONTENT).apply {
            setMargins(0, v, h / 2, v)
        }
    }

    fun setTitle(title: String?) {
        text = title
    }
}
