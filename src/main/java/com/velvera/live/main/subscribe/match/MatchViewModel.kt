/*
 * Loads today's featured matches into todayHotMatch for the fragment to observe. If that request
 * fails or returns nothing, it falls back to getSchedule, which fills the same LiveData.
 */
package com.velvera.live.main.subscribe.match

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.common.SubscribeMatchViewModel
import com.velvera.live.entity.Match

class MatchViewModel : BaseViewModel<Model>(), SubscribeMatchViewModel {

    val todayHotMatch: MutableLiveData<List<Match>> by lazy {
        MutableLiveData<List<Match>>()
    }

    override fun getViewModel(): MatchViewModel {
        return this
    }

    override fun createModel(): Model {
        return Model
    }

    fun getTodayHotMatch() {
        model.getTodayHotMatch().subscribe(object : RequestListener<List<Match>>() {
            override fun onSuccess(result: List<Match>?) {
                // An empty or null result is handled the same as a failure.
                if (result.isNullOrEmpty()) getSchedule()
                else todayHotMatch.value = result
            }

            override fun onFail(e: Throwable?) {
                getSchedule()
            }
        })
    }

    fun getSchedule() {
        model.getSchedule(1).subscribe(object : RequestListener<List<Match>>() {
            override fun onSuccess(result: List<Match>?) {
                // Keeps only non-null matches that are not finished, then at most the first 10 in
                // list order.
                todayHotMatch.value = result?.filter { it != null && it.notFinished() }?.take(10)
            }

            override fun onFail(e: Throwable?) {
                // Posting null still notifies the observer, so the fragment clears its spinner and
                // empties the list.
                todayHotMatch.value = null
            }
        })
    }
}
