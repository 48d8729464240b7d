package com.velvera.live.widget

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image crossing its parent like danmu text; it leaves parentView when its animation ends.
 */
class DanmuImageView(context: Context, val parentView: ViewGroup?) : AppCompatImageView(context)
