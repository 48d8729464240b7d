/*
 * Fetches one page of live rooms for a match type and posts it to lives. It also serves as a
 * SubscribeAnchorViewModel, returning itself from getViewModel.
 */
package com.velvera.live.main.home.list

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.common.SubscribeAnchorViewModel
import com.velvera.live.entity.Live

class LiveListViewModel : BaseViewModel<Model>(), SubscribeAnchorViewModel {

    override fun createModel(): Model = Model

    override fun getViewModel(): LiveListViewModel = this

    /** One page of live rooms; null when the request failed. */
    val lives by lazy { MutableLiveData<List<Live>?>() }

    fun getLiveList(type: Int, page: Int) {
        // Every page goes to the same LiveData, so the observer must know which page it asked for
        // in order to place the result.
        model.getLiveList(type, page, PAGE_SIZE).subscribe(object : RequestListener<List<Live>>(this) {
            override fun onSuccess(result: List<Live>?) {
                lives.value = result
            }

            override fun onFail(e: Throwable?) {
                lives.value = null
            }
        })
    }

    companion object {
        /**
         * The list screen reads a page shorter than this as the last one.
         */
        const val PAGE_SIZE = 20
    }
}
