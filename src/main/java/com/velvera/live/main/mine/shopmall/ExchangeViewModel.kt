/*
 * Loads the exchange list from the model's Rx stream into LiveData, copying each emission into a
 * new ArrayList. Errors and completion are ignored, so a failed load leaves the previous value in
 * place.
 */
package com.velvera.live.main.mine.shopmall

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.ExchangeDetail
import rx.Subscriber

class ExchangeViewModel : BaseViewModel<Model>() {

    val exchangeList: MutableLiveData<List<ExchangeDetail>> by lazy { MutableLiveData<List<ExchangeDetail>>() }

    fun loadExchangeList() {
        model.exchangeList.subscribe(object : Subscriber<List<ExchangeDetail>>() {
            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }

            override fun onNext(list: List<ExchangeDetail>) {
                exchangeList.value = ArrayList(list)
            }
        })
    }
}
