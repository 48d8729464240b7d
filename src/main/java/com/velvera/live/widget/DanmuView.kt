package com.velvera.live.widget

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView

/**
 * One line of danmu text crossing its parent; it leaves parentView when its animation ends.
 */
class DanmuView(context: Context, val parentView: ViewGroup?) : AppCompatTextView(context)
