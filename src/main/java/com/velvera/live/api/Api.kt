/*
 * Declares the Retrofit endpoints as RxJava 1 Observables, each reply wrapped in Reply;
 * ApiException carries a failing reply's code and message. GET calls send their arguments as query
 * parameters, and POST calls marked FormUrlEncoded send them as form fields. Retrofit leaves out a
 * parameter whose value is null. Nothing is sent until the returned Observable is subscribed.
 */
package com.velvera.live.api

import com.google.gson.JsonObject
import com.velvera.live.entity.BallCircle
import com.velvera.live.entity.Banner
import com.velvera.live.entity.BallCircleDiscuss
import com.velvera.live.entity.ExchangeDetail
import com.velvera.live.entity.HomeOption
import com.velvera.live.entity.IMAnchor
import com.velvera.live.entity.Live
import com.velvera.live.entity.League
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.Match
import com.velvera.live.entity.News2
import com.velvera.live.entity.NoticeConfig
import com.velvera.live.entity.Recommend
import com.velvera.live.entity.ServerConfig
import com.velvera.live.entity.ShareConfig
import com.velvera.live.entity.UserInfo
import com.velvera.live.entity.UserSignStatus
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/** The server's reply: code 0 is success, time is the server clock in ms. */
class Reply<T> {
    /**
     * -1 until the body sets it, so a reply that lacks a code does not read as success.
     */
    var code: Int = -1
    var msg: String? = null
    /**
     * Null when the server sends no data, even with code 0.
     */
    var data: T? = null
    var time: Long = 0
}

/**
 * Keeps the server's code beside the message so callers can tell failures apart; the message is
 * what the listeners in base.net post to the toast.
 */
class ApiException(val code: Int, message: String?) : RuntimeException(message)

/** Maintenance state: withdrawal 1 while the service is withdrawn. */
class Maintain {
    /**
     * Stays 0 when the reply lacks the field.
     */
    var withdrawal: Int = 0
}

/** The velvera API under RetrofitManager.HOST; "token" is the logged-in user's session. */
interface Api {
    @GET("app/config") fun serverConfig(): Observable<Reply<ServerConfig>>
    @GET("app/config/share") fun shareConfig(): Observable<Reply<ShareConfig>>
    /**
     * Left as a raw JsonObject, so callers read its fields by name.
     */
    @GET("app/config/notice") fun noticeConfig(): Observable<Reply<JsonObject>>
    @GET("app/maintain") fun maintain(): Observable<Reply<Maintain>>
    @GET("app/banner/list") fun banners(): Observable<Reply<List<Banner>>>
    @GET("app/recommend") fun recommend(@Query("token") token: String?): Observable<Reply<List<Recommend>>>
    @GET("app/match/hot") fun hotMatch(): Observable<Reply<List<Match>>>
    @GET("app/match/today_hot") fun todayHotMatch(): Observable<Reply<List<Match>>>
    /**
     * A null day sends no day parameter at all.
     */
    @GET("app/match/list") fun matches(@Query("type") type: Int, @Query("day") day: String?): Observable<Reply<List<Match>>>
    @GET("app/match/focus/list") fun focusMatches(@Query("token") token: String?): Observable<Reply<List<Match>>>
    @FormUrlEncoded @POST("app/match/focus") fun focusMatch(@Field("token") token: String?, @Field("id") id: String?): Observable<Reply<Boolean>>
    @FormUrlEncoded @POST("app/match/unfocus") fun unFocusMatch(@Field("token") token: String?, @Field("id") id: String?): Observable<Reply<Boolean>>
    @GET("app/league/star/list") fun starLeagues(@Query("token") token: String?): Observable<Reply<List<League>>>
    @GET("app/anchor/ranking") fun anchorRanking(@Query("token") token: String?): Observable<Reply<List<IMAnchor>>>
    /**
     * The data is a list of plain strings rather than anchor entities.
     */
    @GET("app/anchor/follow/list") fun followAnchors(@Query("token") token: String?): Observable<Reply<List<String>>>
    /**
     * like is sent as an Int, not a Boolean, and the reply data is an Int.
     */
    @FormUrlEncoded @POST("app/news/like") fun likeNews(@Field("token") token: String?, @Field("id") id: String?, @Field("like") like: Int): Observable<Reply<Int>>
    @GET("app/user/info") fun userInfo(@Query("token") token: String?): Observable<Reply<UserInfo>>
    @GET("app/user/sign/status") fun signStatus(@Query("token") token: String?): Observable<Reply<UserSignStatus>>
    /**
     * id is non-null here, unlike token, so Kotlin callers must pass one.
     */
    @FormUrlEncoded @POST("app/task/complete") fun completeTask(@Field("token") token: String?, @Field("id") id: String): Observable<Reply<Int>>
    @GET("app/exchange/list") fun exchangeList(@Query("token") token: String?): Observable<Reply<List<ExchangeDetail>>>
    @GET("app/gift/list") fun gifts(): Observable<Reply<List<JsonObject>>>
    /**
     * userId is a String here, while logAction takes an Int userId.
     */
    @FormUrlEncoded @POST("app/heartbeat") fun heartBeat(@Field("userType") userType: Int, @Field("userId") userId: String): Observable<Reply<Boolean>>
    @FormUrlEncoded @POST("app/heartbeat/customer") fun heartLogCustomer(@Field("token") token: String?): Observable<Reply<Boolean>>
    /**
     * Of the String fields only token and liveId may be null and so be left out; roomId is a Long.
     */
    @FormUrlEncoded @POST("app/log/action")
    fun logAction(
        @Field("token") token: String?, @Field("type") type: Int, @Field("userId") userId: Int,
        @Field("roomId") roomId: Long, @Field("matchType") matchType: Int, @Field("matchId") matchId: String,
        @Field("liveId") liveId: String?
    ): Observable<Reply<Int>>
    /**
     * Takes no token, only the device id, and the reply is a LoginInfo.
     */
    @FormUrlEncoded @POST("app/device/register") fun register(@Field("deviceId") deviceId: String): Observable<Reply<LoginInfo>>
    @FormUrlEncoded @POST("app/device/unregister") fun unRegister(@Field("deviceId") deviceId: String): Observable<Reply<Boolean>>
    @GET("app/home/options") fun homeOptions(): Observable<Reply<List<HomeOption>>>
    /**
     * Pages by page and size, as news does; ballComments uses limit instead of size.
     */
    @GET("app/live/list") fun lives(@Query("type") type: Int, @Query("page") page: Int, @Query("size") size: Int): Observable<Reply<List<Live>>>
    @GET("app/news/list") fun news(@Query("page") page: Int, @Query("size") size: Int): Observable<Reply<News2>>
    @GET("app/news/detail") fun newsDetail(@Query("id") id: String?): Observable<Reply<News2.ListBean>>
    @GET("app/history/list") fun watchHistory(@Query("token") token: String?): Observable<Reply<List<Live>>>
    @GET("app/ball/detail") fun ballDetail(@Query("token") token: String?, @Query("id") id: Int): Observable<Reply<BallCircle>>
    /**
     * is_zan is the form field's name on the server; the Kotlin parameter is isZan.
     */
    @FormUrlEncoded @POST("app/ball/zan")
    fun ballZan(@Field("token") token: String?, @Field("id") id: Int, @Field("type") type: Int, @Field("is_zan") isZan: Int): Observable<Reply<Int>>
    @FormUrlEncoded @POST("app/ball/comment")
    fun ballComment(@Field("token") token: String?, @Field("id") id: Int, @Field("parent") parent: Int, @Field("content") content: String): Observable<Reply<BallCircleDiscuss>>
    /**
     * page and limit page through the comments under id and parent.
     */
    @GET("app/ball/comment/list")
    fun ballComments(@Query("token") token: String?, @Query("id") id: Int, @Query("parent") parent: Int, @Query("page") page: Int, @Query("limit") limit: Int): Observable<Reply<List<BallCircleDiscuss>>>
}
