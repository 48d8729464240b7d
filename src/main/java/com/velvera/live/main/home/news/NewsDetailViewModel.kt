/*
 * Fetches one news item by id and posts it to detail for the detail screen.
 */
package com.velvera.live.main.home.news

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.News2

class NewsDetailViewModel : BaseViewModel<Model>() {

    override fun createModel(): Model = Model

    val detail by lazy { MutableLiveData<News2.ListBean?>() }

    fun getNewsDetail(id: String?) {
        model.getNewsDetail(id).subscribe(object : RequestListener<News2.ListBean>(this) {
            override fun onSuccess(result: News2.ListBean?) {
                detail.value = result
            }

            // Failures are ignored, so detail keeps its previous value, which is null before any
            // success.
            override fun onFail(e: Throwable?) {
            }
        })
    }
}
