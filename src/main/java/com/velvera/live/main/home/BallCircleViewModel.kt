package com.velvera.live.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.BallCircle
import com.velvera.live.entity.BallCircleDiscuss
import rx.Observable

class BallCircleViewModel : BaseViewModel<Model>() {

    override fun createModel(): Model = Model

    private val detail = MutableLiveData<BallCircle?>()

    fun getBallCircleDetail(): LiveData<BallCircle?> = detail

    fun ballNewsDetail(id: Int) {
        model.ballNewsDetail(id).subscribe(object : RequestListener<BallCircle>(this) {
            override fun onSuccess(result: BallCircle?) {
                detail.value = result
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }

    /** type 1 likes the post id, type 2 the comment id; the result is the new like count. */
    fun ballNewsZan(id: Int, type: Int, isZan: Int): Observable<Int> = model.ballNewsZan(id, type, isZan)

    /** parent 0 comments on the post, a comment id replies to that comment. */
    fun ballNewsComment(id: Int, parent: Int, text: String): Observable<BallCircleDiscuss> =
        model.ballNewsComment(id, parent, text)

    fun ballNewsCommentList(id: Int, parent: Int, page: Int, limit: Int): Observable<List<BallCircleDiscuss>> =
        model.ballNewsCommentList(id, parent, page, limit)
}
