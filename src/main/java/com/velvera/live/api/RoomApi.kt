/*
 * Declares the live and match room endpoints and wraps them in RoomModel, whose methods fill in
 * the session token and guest id from User and pass each reply through Model's unwrap. So each
 * call runs on io, answers on the main thread, and turns a non-zero reply code into ApiException.
 * Some methods also reshape the data: living keeps only rooms that are live, and follow returns
 * just the fan count.
 */
package com.velvera.live.api

import com.velvera.base.model.BaseModel
import com.velvera.live.api.Model.unwrap
import com.velvera.live.entity.Live
import com.velvera.live.entity.Match
import com.velvera.live.entity.RoomInfo
import com.velvera.live.entity.User
import com.velvera.live.room.chat.LiveActivity
import com.velvera.net.retrofit.RetrofitManager
import com.google.gson.JsonObject
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/** The live and match room part of the velvera API. */
interface RoomApi {
    @GET("app/room/info") fun roomInfo(@Query("roomId") roomId: String?, @Query("token") token: String?): Observable<Reply<RoomInfo>>
    @GET("app/room/match") fun matchInfo(@Query("type") type: Int?, @Query("id") id: String?): Observable<Reply<Match>>
    @GET("app/room/playback") fun playback(@Query("type") type: Int?, @Query("id") id: String?): Observable<Reply<Match>>
    /**
     * Unlike MatchApi's call to the same path, no type is sent.
     */
    @GET("app/live/list") fun lives(): Observable<Reply<List<Live>>>
    @GET("app/room/activity") fun liveActivity(): Observable<Reply<List<LiveActivity>>>
    @FormUrlEncoded @POST("app/room/enter") fun enterRoom(@Field("roomId") roomId: String?): Observable<Reply<Int>>
    /**
     * Sends the token and the guest id together, so one call serves both logged-in and guest
     * viewers.
     */
    @FormUrlEncoded @POST("app/room/watch")
    fun watch(@Field("token") token: String?, @Field("guestId") guestId: Long?, @Field("userId") userId: String, @Field("action") action: String): Observable<Reply<Int>>
    @FormUrlEncoded @POST("app/history/add") fun addHistory(@Field("token") token: String?, @Field("roomId") roomId: String?): Observable<Reply<Int>>
    /**
     * follow is sent as 1 or 0; the JsonObject reply carries fansNumber.
     */
    @FormUrlEncoded @POST("app/anchor/follow")
    fun follow(@Field("token") token: String?, @Field("id") id: String, @Field("follow") follow: Int): Observable<Reply<JsonObject>>
}

object RoomModel : BaseModel() {

    /**
     * Another getter, so a new RoomApi instance is requested on each call.
     */
    private val api: RoomApi get() = RetrofitManager.create(RoomApi::class.java)

    fun roomInfo(roomId: String?): Observable<RoomInfo> = api.roomInfo(roomId, User.token).unwrap()

    fun matchInfo(type: Int?, id: String?): Observable<Match> = api.matchInfo(type, id).unwrap()

    fun playback(type: Int?, id: String?): Observable<Match> = api.playback(type, id).unwrap()

    /**
     * The filter runs after unwrap, on the main thread; the result is mutable so callers can edit
     * it.
     */
    fun living(): Observable<MutableList<Live>> = api.lives().unwrap().map { list -> list.filter { it.living() }.toMutableList() }

    fun liveActivity(): Observable<List<LiveActivity>> = api.liveActivity().unwrap()

    fun enterRoom(roomId: String?): Observable<Int> = api.enterRoom(roomId).unwrap()

    fun watch(userId: String, action: String): Observable<Int> = api.watch(User.token, User.guestId, userId, action).unwrap()

    fun addHistory(roomId: String?): Observable<Int> = api.addHistory(User.token, roomId).unwrap()

    /** Follows the anchor, or unfollows when follow is false; answers with the anchor's fans. */
    fun follow(userId: String, follow: Boolean): Observable<Int> =
        api.follow(User.token, userId, if (follow) 1 else 0).unwrap().map { it.get("fansNumber").asInt }
}
