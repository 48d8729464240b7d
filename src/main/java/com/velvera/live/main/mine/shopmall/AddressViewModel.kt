/*
 * Loads exchange details from the Model object and publishes them through exchangeList, sending
 * load failures to the toast container instead. Callers observe exchangeList first and then call
 * loadExchangeList, and each result replaces the previous value.
 */
package com.velvera.live.main.mine.shopmall

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.reason
import com.velvera.live.entity.ExchangeDetail
import rx.Subscriber

class AddressViewModel : BaseViewModel<Model>() {

    companion object {
        const val ADDRESS_REQUEST_CODE = 592212822
    }

    /**
     * Created on first access, so the activity's observer and the subscriber below share one
     * instance.
     */
    val exchangeList: MutableLiveData<List<ExchangeDetail>> by lazy { MutableLiveData<List<ExchangeDetail>>() }

    /**
     * Returns the Model object itself, not a new instance.
     */
    override fun createModel(): Model {
        return Model
    }

    fun loadExchangeList() {
        model.exchangeList.subscribe(object : Subscriber<List<ExchangeDetail>>() {
            override fun onCompleted() {
            }

            // Errors are shown as a toast; exchangeList keeps whatever value it last held.
            override fun onError(e: Throwable?) {
                toastContainer.toastLiveData.value = e?.reason()
            }

            override fun onNext(list: List<ExchangeDetail>?) {
                // A null list is stored as is, so observers can receive null.
                exchangeList.value = list
            }
        })
    }

}
