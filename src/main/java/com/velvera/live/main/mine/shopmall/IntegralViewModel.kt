/*
 * Fetches the logged-in user's points history with the session token and publishes the result as
 * integralList. The LiveData is created lazily on first access.
 */
package com.velvera.live.main.mine.shopmall

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.api.call
import com.velvera.live.entity.IntegralDetail
import com.velvera.live.entity.User

class IntegralViewModel : BaseViewModel<Model>() {

    val integralList: MutableLiveData<List<IntegralDetail>> by lazy { MutableLiveData<List<IntegralDetail>>() }

    fun loadIntegralList() {
        MineApi.api.points(User.token).call { integralList.value = it }
    }
}
