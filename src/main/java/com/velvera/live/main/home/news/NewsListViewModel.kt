/*
 * Fetches a page of PAGE_SIZE news items and posts it to newsList. This view model never posts
 * null to it.
 */
package com.velvera.live.main.home.news

import androidx.lifecycle.MutableLiveData
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.entity.News2

class NewsListViewModel : BaseViewModel<Model>() {

    override fun createModel(): Model = Model

    /**
     * Created on first access; it holds no value until the first answer arrives.
     */
    val newsList by lazy { MutableLiveData<News2>() }

    fun getNewsList(page: Int) {
        model.getNewsList(page, PAGE_SIZE).subscribe(object : RequestListener<News2>(this) {
            override fun onSuccess(result: News2?) {
                // A null body becomes an empty News2, the same as a failure, so observers need no
                // null check.
                newsList.value = result ?: News2()
            }

            /** An empty page, so the screens stop their spinners and paging. */
            override fun onFail(e: Throwable?) {
                newsList.value = News2()
            }
        })
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
