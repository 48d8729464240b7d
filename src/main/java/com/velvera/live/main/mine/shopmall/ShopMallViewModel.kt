/*
 * Fetches the goods list, which needs no token, and publishes it through goodsList for the mall
 * screen to observe.
 */
package com.velvera.live.main.mine.shopmall

import androidx.lifecycle.MutableLiveData
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.MineApi
import com.velvera.live.api.Model
import com.velvera.live.api.call
import com.velvera.live.entity.ShopMall

class ShopMallViewModel : BaseViewModel<Model>() {

    val goodsList: MutableLiveData<List<ShopMall>> by lazy { MutableLiveData<List<ShopMall>>() }

    fun loadGoodsList() {
        MineApi.api.goods().call { goodsList.value = it }
    }
}
