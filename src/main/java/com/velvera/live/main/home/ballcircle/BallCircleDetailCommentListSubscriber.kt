package com.velvera.live.main.home.ballcircle

import com.velvera.base.net.RequestListener
import com.velvera.live.entity.BallCircleDiscuss
import com.velvera.live.main.home.BallCircleViewModel

/**
 * One page of comments: page 1 replaces the list, later pages extend it; a full page means more
 * may follow.
 */
class BallCircleDetailCommentListSubscriber(
    private val act: BallCircleDetail,
    vm: BallCircleViewModel
) : RequestListener<List<BallCircleDiscuss>>(vm) {

    override fun onSuccess(result: List<BallCircleDiscuss>?) {
        if (act.pageNum == 1) act.discussList.clear()
        result?.let { act.discussList.addAll(it) }
        act.adapter.adapter.data = act.discussList.toList()
        act.adapter.finishLoadMore(result?.size == act.pageLimit)
    }

    override fun onFail(e: Throwable?) {
        act.adapter.finishLoadMore(false)
    }
}
