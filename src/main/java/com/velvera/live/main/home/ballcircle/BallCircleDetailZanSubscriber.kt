package com.velvera.live.main.home.ballcircle

import android.widget.TextView
import com.velvera.base.net.RequestListener
import com.velvera.live.R
import com.velvera.live.main.home.BallCircleViewModel

/**
 * The post like result: the post takes the requested state and the server's like count.
 */
class BallCircleDetailZanSubscriber(
    private val act: BallCircleDetail,
    private val isZan: Int,
    vm: BallCircleViewModel
) : RequestListener<Int>(vm) {

    override fun onSuccess(result: Int?) {
        val circle = act.adapter.ballCircle ?: return
        circle.is_zan = isZan
        circle.likes = result ?: circle.likes
        act.findViewById<TextView>(R.id.tvZan).text = "${circle.likes}"
        act.refresh(isZan)
    }

    override fun onFail(e: Throwable?) {
    }
}
