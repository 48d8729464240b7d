/*
 * Loads two home-screen feeds through the shared Model and publishes them as LiveData for
 * observers. getHotMatch posts the hot match list to hotMatch. getEncryptionForyou rebuilds each
 * Recommend section, converts its list to typed elements chosen by the section's type, and posts
 * the sections to liveAllData. A failed recommendation request posts null to liveAllData and true
 * to requestError. The LiveData fields are created lazily on first access, so observers and
 * request callbacks share one instance.
 */
package com.velvera.live.main.home

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velvera.base.net.RequestListener
import com.velvera.base.vm.BaseViewModel
import com.velvera.live.api.Model
import com.velvera.live.common.SubscribeAnchorViewModel
import com.velvera.live.entity.IMAnchor
import com.velvera.live.entity.Live
import com.velvera.live.entity.Match
import com.velvera.live.entity.News2
import com.velvera.live.entity.Recommend

class HomeRecommendViewModel : BaseViewModel<Model>(), SubscribeAnchorViewModel {

    override fun createModel(): Model = Model

    override fun getViewModel(): HomeRecommendViewModel = this

    /**
     * Receives the request result as it arrives, which may be a null list.
     */
    val hotMatch by lazy { MutableLiveData<List<Match>>() }

    /**
     * Only a failed recommendation request sets this; getHotMatch never writes it.
     */
    val requestError by lazy { MutableLiveData<Boolean>() }
    fun getHotMatch() {
        model.getHotMatch()
            .subscribe(object : RequestListener<List<Match>>() {
                override fun onSuccess(result: List<Match>?) {
                    hotMatch.value = result
                }

                override fun onFail(e: Throwable?) {

                }
            })
    }

    /**
     * Holds only sections whose list was non-null and non-empty.
     */
    val liveAllData by lazy { MutableLiveData<List<Recommend>>() }

    fun getEncryptionForyou(){
        model.recommendForYou()
            .subscribe(object : RequestListener<List<Recommend>>() {
                override fun onFail(e: Throwable?) {
                    liveAllData.value = null
                    requestError.value = true
                }

                override fun onSuccess(result: List<Recommend>?) {
                    val realData = ArrayList<Recommend>()
                    result!!.forEach {
                        // Entries without a list or with an empty one are skipped
                        if (!it.list.isNullOrEmpty()) {
                            // A new Recommend carries over type, title and total and gets a typed
                            // list in place of the raw one.
                            val bean = Recommend()
                            bean.type = it.type
                            bean.title = it.title
                            bean.total = it.total
                            val gson = Gson()
                            // Type 2 sections become IMAnchor elements and type 3 become
                            // News2.ListBean; any other type, such as 1 or 5, becomes Live.
                            bean.list = when (it.type) {
                                2 -> parseList<IMAnchor>(gson, it.list)
                                3 -> parseList<News2.ListBean>(gson, it.list)
                                else -> parseList<Live>(gson, it.list)
                            }
                            realData.add(bean)
                        }
                    }
                    liveAllData.value = realData
                }
            })
    }
    /**
     * Round-trips src through JSON: it serializes src to a string, then deserializes it with a
     * TypeToken, so the elements come out as T whatever form src had. T must be reified so the
     * TypeToken captures the concrete element type at each call site.
     */
    private inline fun <reified T>parseList(gson: Gson, src: Any?): ArrayList<T> {
        val type = object : TypeToken<List<T>>() {}.type
        val list: List<T> = gson.fromJson(gson.toJson(src), type)
        return ArrayList(list)
    }

}
