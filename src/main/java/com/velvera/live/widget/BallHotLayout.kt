package com.velvera.live.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.velvera.base.util.getDimen
import com.velvera.live.R

/**
 * The titles of hot posts, wrapping onto as many lines as they need.
 */
class BallHotLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FlexboxLayout(context, attrs) {

    private var listener: ((View, BallHot) -> Unit)? = null

    init {
        flexWrap = FlexWrap.WRAP
    }

    /** Shows the first max titles of list in textColor, replacing those shown before. */
    fun setData(list: List<BallHot>, textColor: Int, max: Int) {
        removeAllViews()
        val padding = getDimen(R.dimen.dp5)
        list.take(max).forEach { hot ->
            addView(TextView(context).apply {
                text = hot.title
                setTextColor(textColor)
                setPadding(padding, padding, padding, padding)
                setOnClickListener { listener?.invoke(it, hot) }
            })
        }
    }

    fun setOnItemListener(listener: (View, BallHot) -> Unit) {
        this.listener = listener
    }
}
