/*
 * Forwards IM login events from the default EventBus into LiveData for observers. The subscription
 * lasts exactly as long as the view model.
 */
package com.velvera.live.main.mine.message

import androidx.lifecycle.MutableLiveData
import com.solrenor.lib.event.IMLoginEvent
import com.solrenor.lib.http.api.been.UserInfo
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * loginSuccess gets the user of each successful IM login while this view model lives.
 */
open class MessageViewModel : BaseViewModel<Model>() {

    val loginSuccess = MutableLiveData<UserInfo?>()

    init {
        // Registered at construction, so onCleared has to unregister; the bus otherwise keeps a
        // reference to the cleared view model.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onIMLogin(e: IMLoginEvent) {
        // Only result 1 is passed on, and any other result leaves loginSuccess unchanged.
        // ThreadMode.MAIN lets value be set directly.
        if (e.result == 1) loginSuccess.value = e.user
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }
}
