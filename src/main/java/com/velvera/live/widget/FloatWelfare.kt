/*
 * Stacks the invite image above the welfare image in a vertical layout. setOnClickListener routes
 * each image's clicks to one listener, and startAnimation wiggles the welfare image.
 */
package com.velvera.live.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.velvera.live.R

/**
 * The floating entries on Home: invite friends above, the welfare (red packet) below.
 */
class FloatWelfare @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnClickListener {
        fun onInvite()
        fun onWelfare()
    }

    private val invite = ImageView(context).apply { setImageResource(R.mipmap.ic_float_invite) }
    private val welfare = ImageView(context).apply { setImageResource(R.mipmap.ic_float_welfare) }

    init {
        orientation = VERTICAL
        addView(invite)
        addView(welfare)
    }

    /**
     * An overload beside View's own setOnClickListener; each call replaces the handlers of both
     * images.
     */
    fun setOnClickListener(listener: OnClickListener) {
        invite.setOnClickListener { listener.onInvite() }
        welfare.setOnClickListener { listener.onWelfare() }
    }

    /** Shakes the welfare entry once. */
    fun startAnimation() {
        // Rotates left and right by 15 degrees twice over 800 ms and ends at 0.
        ObjectAnimator.ofFloat(welfare, "rotation", 0f, -15f, 15f, -15f, 15f, 0f).setDuration(800).start()
    }
}
