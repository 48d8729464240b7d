/*
 * Fetches a match's odds into two LiveData fields that the screen observes. getIndex fills
 * companies and getIndexDetail fills detail, each through Model with a RequestListener tied to
 * this view model. A failed request sets its field to null, and so does a success that carries no
 * result, so an observer cannot tell the two apart. The two calls do not depend on each other and
 * can run in any order.
 */
package com.velvera.live.match.index

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.api.getIndex
import com.velvera.live.api.getIndexDetail
import com.velvera.live.entity.IndexItem

/** The odds of a match: each company's initial and latest odds, and one company's history. */
class IndexViewModel : BaseViewModel<Model>() {

    val companies = MutableLiveData<List<IndexItem>?>()

    /**
     * Each inner list is one row of the chosen company's history, with untyped cells that are
     * passed on unread.
     */
    val detail = MutableLiveData<List<List<Any?>>?>()

    override fun createModel() = Model

    fun getIndex(matchType: Int?, matchId: String?) {
        model.getIndex(matchType, matchId).subscribe(object : RequestListener<List<IndexItem>>(this) {
            override fun onSuccess(result: List<IndexItem>?) {
                companies.value = result
            }

            override fun onFail(e: Throwable?) {
                companies.value = null
            }
        })
    }

    fun getIndexDetail(matchType: Int, matchId: String, companyId: Int, index: Int) {
        model.getIndexDetail(matchType, matchId, companyId, index).subscribe(object : RequestListener<List<List<Any?>>>(this) {
            override fun onSuccess(result: List<List<Any?>>?) {
                detail.value = result
            }

            override fun onFail(e: Throwable?) {
                detail.value = null
            }
        })
    }
}
