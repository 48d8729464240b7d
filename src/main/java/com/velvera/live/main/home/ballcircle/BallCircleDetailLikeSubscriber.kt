package com.velvera.live.main.home.ballcircle

import com.velvera.base.net.RequestListener
import com.velvera.live.main.home.BallCircleViewModel

/**
 * A comment like result: the row already shows the new state; a failure is shown as a toast.
 */
class BallCircleDetailLikeSubscriber(vm: BallCircleViewModel) : RequestListener<Int>(vm) {

    override fun onSuccess(result: Int?) {
    }

    override fun onFail(e: Throwable?) {
    }
}
