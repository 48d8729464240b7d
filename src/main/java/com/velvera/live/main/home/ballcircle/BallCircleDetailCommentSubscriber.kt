package com.velvera.live.main.home.ballcircle

import android.widget.EditText
import com.velvera.base.net.RequestListener
import com.velvera.live.R
import com.velvera.live.entity.BallCircleDiscuss
import com.velvera.live.main.home.BallCircleViewModel

/**
 * A sent comment: the input is cleared and the comments reload from the first page.
 */
class BallCircleDetailCommentSubscriber(
    private val act: BallCircleDetail,
    vm: BallCircleViewModel
) : RequestListener<BallCircleDiscuss>(vm) {

    override fun onSuccess(result: BallCircleDiscuss?) {
        act.findViewById<EditText>(R.id.etDiscussion).setText("")
        act.pageNum = 1
        act.getCommentList()
    }

    override fun onFail(e: Throwable?) {
    }
}
