/*
 * An animator listener that removes the given DanmuImageView from its parentView when the
 * animation ends, skipping removal if parentView is null.
 */
package com.velvera.live.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class DanmuImageViewAnimatorListener(private val danmuImageView: DanmuImageView) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        danmuImageView.parentView?.removeView(danmuImageView)
    }
}
