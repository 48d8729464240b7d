package com.velvera.live.search

import com.velvera.live.api.Reply
import com.velvera.live.entity.HomeSearch
import com.velvera.live.entity.Live
import com.velvera.live.entity.SearchResult
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/** The search calls of the velvera API under RetrofitManager.HOST. */
interface SearchApi {
    @GET("app/search/hot") fun hotSearch(): Observable<Reply<List<HomeSearch>>>
    @GET("app/search/live") fun searchLive(@Query("keyword") keyword: String): Observable<Reply<SearchLives>>
    @GET("app/search") fun search(@Query("keyword") keyword: String?, @Query("token") token: String?): Observable<Reply<SearchResult>>
}

/** The rooms found by a word, and the hot rooms shown when none is found. */
class SearchLives {
    var search_list: List<Live>? = null
    var hot_list: List<Live>? = null
}
