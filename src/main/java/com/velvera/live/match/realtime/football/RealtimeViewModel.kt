/*
 * Loads a match detail into matchDetail and tracks isLoading. getMatchDetail fetches at once, and
 * delay fetches after DELAY_SECONDS. Both go through load, which keeps its one subscription in
 * pending, so a new call or onCleared cancels the previous one and its result never arrives.
 */
package com.velvera.live.match.realtime.football

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getMatchDetail
import com.velvera.live.entity.MatchDetail
import rx.Observable
import rx.Subscription
import java.util.concurrent.TimeUnit

/** A match's live data; while the match is in play the screen asks again after a delay. */
class RealtimeViewModel : BaseViewModel<Model>() {

    companion object {
        private const val DELAY_SECONDS = 10L
    }

    val isLoading = MutableLiveData<Boolean?>()

    val matchDetail = MutableLiveData<MatchDetail?>()

    /**
     * Holds only the latest request. Unsubscribing it also drops its result.
     */
    private var pending: Subscription? = null

    override fun createModel() = Model

    fun getMatchDetail(matchType: Int?, matchId: String?) {
        pending?.unsubscribe()
        // delay does not set isLoading, so the refresh indicator shows only for direct fetches,
        // though a delayed result still sets it to false.
        isLoading.value = true
        load(model.getMatchDetail(matchType, matchId))
    }

    /** Fetches again after the delay; a newer request replaces a waiting one. */
    fun delay(matchType: Int?, matchId: String?) {
        pending?.unsubscribe()
        // The request starts only after the 10-second timer, so a cancel during that wait sends
        // nothing.
        load(Observable.timer(DELAY_SECONDS, TimeUnit.SECONDS).flatMap { model.getMatchDetail(matchType, matchId) })
    }

    private fun load(call: Observable<MatchDetail>) {
        pending = call.subscribe(object : RequestListener<MatchDetail>(this) {
            override fun onSuccess(result: MatchDetail?) {
                isLoading.value = false
                matchDetail.value = result
            }

            override fun onFail(e: Throwable?) {
                isLoading.value = false
            }
        })
    }

    override fun onCleared() {
        pending?.unsubscribe()
    }
}
