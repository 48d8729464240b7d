/*
 * Loads the home tab options into a LiveData for the home page and forwards banner loading to
 * GlobalViewModel.
 */
package com.velvera.live.main.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.GlobalViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.HomeOption

class HomeViewModel : BaseViewModel<Model>() {

    override fun createModel(): Model = Model

    private val newTabs = MutableLiveData<List<HomeOption>?>()

    /**
     * Exposed read-only; only loadNewTabs writes it.
     */
    fun getNewTabs(): LiveData<List<HomeOption>?> = newTabs

    /** The home tab options; a failure posts null, which leaves the recommend and news tabs. */
    fun loadNewTabs() {
        model.getHomeOptions().subscribe(object : RequestListener<List<HomeOption>>() {
            override fun onSuccess(result: List<HomeOption>?) {
                newTabs.value = result
            }

            override fun onFail(e: Throwable?) {
                newTabs.value = null
            }
        })
    }

    /**
     * The banners are stored in GlobalViewModel, not in this view model, so the page reads them
     * from there.
     */
    fun getBanner() {
        GlobalViewModel.getBanner()
    }
}
