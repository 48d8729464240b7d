/*
 * Turns one sign-status result into the text of a TextView owned by a fragment. Errors and
 * completion are ignored, so the label keeps its old text when the request fails.
 */
package com.velvera.live.main.mine

import android.widget.TextView
import com.velvera.live.R
import com.velvera.live.entity.UserSignStatus
import rx.Subscriber

/** Writes today's sign status into tvSign: status 0 signed, 1 not yet. */
class UserSignStatusSubscriber(private val tvSign: TextView, private val fragment: MMineFragment) :
    Subscriber<UserSignStatus?>() {

    override fun onNext(t: UserSignStatus?) {
        // Skips null results and fragments that are no longer attached, where getString would
        // throw because there is no context.
        if (t == null || !fragment.isAdded) return
        tvSign.text = fragment.getString(if (t.status == 0) R.string.mine_signed else R.string.mine_unsigned)
    }

    override fun onError(e: Throwable?) {
    }

    override fun onCompleted() {
    }
}
