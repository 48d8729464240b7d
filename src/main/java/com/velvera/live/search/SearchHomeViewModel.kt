/*
 * Backs the search home with three LiveData values, each filled by one request. Hot searches and
 * live search results come through SearchApi, and the host ranking comes through Model. A failed
 * request leaves its value as it was, and a success with no result sets null.
 */
package com.velvera.live.search

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.HomeSearch
import com.velvera.live.entity.IMAnchor
import com.velvera.net.retrofit.RetrofitManager

class SearchHomeViewModel : BaseViewModel<Model>() {

    override fun createModel(): Model = Model

    /**
     * A getter, so each access asks RetrofitManager.create for the service again.
     */
    private val api: SearchApi get() = RetrofitManager.create(SearchApi::class.java)

    val showSearches by lazy { MutableLiveData<List<HomeSearch>?>() }

    val searchLives by lazy { MutableLiveData<SearchLives?>() }

    val ranking by lazy { MutableLiveData<List<IMAnchor>?>() }

    fun getSearchShow() {
        api.hotSearch().unwrap().subscribe(object : RequestListener<List<HomeSearch>>(this) {
            override fun onSuccess(result: List<HomeSearch>?) {
                showSearches.value = result
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }

    fun getRanking() {
        model.hostRankingList().subscribe(object : RequestListener<List<IMAnchor>>(this) {
            override fun onSuccess(result: List<IMAnchor>?) {
                ranking.value = result
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }

    fun getSearchData(word: String) {
        // Each reply replaces searchLives as it arrives, so the last reply to come back wins.
        api.searchLive(word).unwrap().subscribe(object : RequestListener<SearchLives>(this) {
            override fun onSuccess(result: SearchLives?) {
                searchLives.value = result
            }

            override fun onFail(e: Throwable?) {
            }
        })
    }
}
