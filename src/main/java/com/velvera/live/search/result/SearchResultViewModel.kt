/*
 * Runs a search for a word. searchMatch records the title and raises searchingMatch. When the
 * reply comes, it lowers the flag and posts the matches to matchResult.
 */
package com.velvera.live.search.result

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.Model.unwrap
import com.velvera.live.common.SubscribeMatchViewModel
import com.velvera.live.entity.Match
import com.velvera.live.entity.SearchResult
import com.velvera.live.entity.User
import com.velvera.live.search.SearchApi
import com.velvera.net.retrofit.RetrofitManager

/** The word searched and the matches it found. */
class SearchResultViewModel : BaseViewModel<Model>(), SubscribeMatchViewModel {

    override fun createModel(): Model = Model

    override fun getViewModel(): SearchResultViewModel = this

    var title: String? = null

    val searchingMatch by lazy { MutableLiveData<Boolean>() }

    val matchResult by lazy { MutableLiveData<List<Match>>() }

    fun searchMatch(title: String?) {
        this.title = title
        // Raised before the request, so observers see the search start even if the reply comes at
        // once.
        searchingMatch.value = true
        RetrofitManager.create(SearchApi::class.java).search(title, User.token).unwrap()
            .subscribe(object : RequestListener<SearchResult>(this) {
                override fun onSuccess(result: SearchResult?) {
                    searchingMatch.value = false
                    // A reply without matches posts an empty list, so observers see the earlier
                    // results cleared.
                    matchResult.value = result?.matches ?: emptyList()
                }

                override fun onFail(e: Throwable?) {
                    // On failure only the flag drops, and matchResult keeps the earlier results.
                    searchingMatch.value = false
                }
            })
    }
}
