/*
 * Fetches the user's watch history and publishes it to one LiveData, which is created on first
 * access.
 */
package com.velvera.live.main.home.history

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.Live

class WatchHistoryViewModel : BaseViewModel<Model>() {

    override fun createModel(): Model = Model

    val history by lazy { MutableLiveData<List<Live>?>() }

    /** Fetches the rooms the user watched; a failure posts null, which ends the loading. */
    fun getHistory() {
        // Each call starts a new request, and both outcomes write the same LiveData, so with
        // overlapping calls the last answer to arrive wins.
        model.getWatchHistory().subscribe(object : RequestListener<List<Live>>(this) {
            override fun onSuccess(result: List<Live>?) {
                history.value = result
            }

            override fun onFail(e: Throwable?) {
                history.value = null
            }
        })
    }
}
