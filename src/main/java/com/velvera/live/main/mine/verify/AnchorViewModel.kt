/*
 * Holds the host application state as LiveData. The query and the apply call both write the
 * server's returned value into it, so observers redraw after either one.
 */
package com.velvera.live.main.mine.verify

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.api.call
import com.velvera.live.entity.User

/** The user's application to become a host: 0 none, 1 under review. */
class AnchorViewModel : BaseViewModel<Model>() {

    val state = MutableLiveData<Int>()

    fun loadState() {
        MineApi.api.anchorState(User.token).call { state.value = it }
    }

    fun apply() {
        MineApi.api.applyAnchor(User.token).call { state.value = it }
    }
}
