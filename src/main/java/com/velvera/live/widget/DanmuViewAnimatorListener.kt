/*
 * An animator listener that removes the given DanmuView from its parentView when the animation
 * ends, or does nothing when parentView is null.
 */
package com.velvera.live.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DanmuViewAnimatorListener(private val danmuView: DanmuView) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        danmuView.parentView?.removeView(danmuView)
    }
}
