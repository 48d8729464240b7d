/*
 * Fetches the anchor ranking through Model and publishes the result in imRanking for the activity
 * to observe.
 */
package com.velvera.live.main.anchor.star

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.common.SubscribeAnchorViewModel
import com.velvera.live.entity.IMAnchor

class AnchorStarViewModel : BaseViewModel<Model>() ,SubscribeAnchorViewModel{

    companion object {
        const val STAR_CODE = 604631529
    }

    val imRanking by lazy {
        MutableLiveData<List<IMAnchor>>()
    }

    override fun createModel()= Model

    fun getIMAnchorRanking() {
        model.hostRankingList()
            .subscribe(object : RequestListener<List<IMAnchor>>() {
                // Failure posts null rather than keeping the old list. Observers still get a value
                // and can stop their loading state, and the adapter then shows no rows.
                override fun onFail(e: Throwable?) {
                    imRanking.value = null
                }

                override fun onSuccess(result: List<IMAnchor>?) {
                    imRanking.value = result
                }
            })
    }

    /**
     * Meets SubscribeAnchorViewModel by returning this instance.
     */
    override fun getViewModel(): AnchorStarViewModel = this
}
