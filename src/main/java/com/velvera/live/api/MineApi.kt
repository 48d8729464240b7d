/*
 * Declares the account, login, task, shop and wallet endpoints as a Retrofit interface, plus two
 * helpers for calling them. A caller takes a call from MineApi.api and passes a handler to call,
 * which runs it through Model's unwrap: on success the data reaches the handler on the main
 * thread; on failure a toast shows the server's message for ApiException, or the network-error
 * string for any other error. The session token is sent as a form field on POSTs and as a query
 * parameter on GETs.
 */
package com.velvera.live.api

import com.blankj.utilcode.util.ToastUtils
import com.velvera.base.util.getString
import com.velvera.live.R
import com.velvera.live.entity.ExchangeDetail
import com.velvera.live.entity.IntegralDetail
import com.velvera.live.entity.LoginInfo
import com.velvera.live.entity.ShopMall
import com.velvera.live.entity.Task
import com.velvera.live.entity.UserInfo
import com.velvera.net.retrofit.RetrofitManager
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable
import rx.Subscription

/** The velvera API of the mine tab and the login screens; "token" is the user's session. */
interface MineApi {
    /**
     * Sends a verification code; the code field of login, resetPassword and realName comes from
     * it.
     */
    @FormUrlEncoded @POST("app/user/sms") fun sms(@Field("phone") phone: String?): Observable<Reply<Boolean>>
    /**
     * Code and password may each be null; the phone is always sent.
     */
    @FormUrlEncoded @POST("app/user/login")
    fun login(@Field("phone") phone: String, @Field("code") code: String?, @Field("password") password: String?): Observable<Reply<LoginInfo>>
    /**
     * Gives back LoginInfo, so a reset also leaves the user logged in.
     */
    @FormUrlEncoded @POST("app/user/password")
    fun resetPassword(@Field("phone") phone: String, @Field("code") code: String, @Field("password") password: String): Observable<Reply<LoginInfo>>
    @FormUrlEncoded @POST("app/user/realname")
    fun realName(@Field("token") token: String?, @Field("idNo") idNo: String, @Field("name") name: String, @Field("code") code: String): Observable<Reply<Boolean>>
    @FormUrlEncoded @POST("app/user/profile") fun profile(@Field("token") token: String?, @Field("username") name: String): Observable<Reply<UserInfo>>
    @FormUrlEncoded @POST("app/user/cancel") fun cancel(@Field("token") token: String?): Observable<Reply<Boolean>>
    /**
     * The reply data type is left open as Any, so callers can only use success or failure.
     */
    @FormUrlEncoded @POST("app/user/sign") fun sign(@Field("token") token: String?): Observable<Reply<Any>>
    @FormUrlEncoded @POST("app/feedback") fun feedback(@Field("token") token: String?, @Field("content") content: String): Observable<Reply<Int>>
    @GET("app/task/list") fun tasks(@Query("token") token: String?): Observable<Reply<List<Task>>>
    @FormUrlEncoded @POST("app/task/reward") fun rewardTask(@Field("token") token: String?, @Field("id") id: String): Observable<Reply<Int>>
    /**
     * Points and bill both give IntegralDetail rows in an ArrayList.
     */
    @GET("app/points/list") fun points(@Query("token") token: String?): Observable<Reply<ArrayList<IntegralDetail>>>
    @GET("app/goods/list") fun goods(): Observable<Reply<ArrayList<ShopMall>>>
    @FormUrlEncoded @POST("app/goods/exchange") fun exchange(@Field("token") token: String?, @Field("id") id: String?): Observable<Reply<ExchangeDetail>>
    @FormUrlEncoded @POST("app/exchange/address") fun address(@Field("token") token: String?, @Field("address") address: String): Observable<Reply<Int>>
    @GET("app/wallet/bill") fun bill(@Query("token") token: String?): Observable<Reply<ArrayList<IntegralDetail>>>
    /**
     * Recharge and withdraw take a whole-number amount and answer with a Long.
     */
    @FormUrlEncoded @POST("app/wallet/recharge") fun recharge(@Field("token") token: String?, @Field("amount") amount: Int): Observable<Reply<Long>>
    @FormUrlEncoded @POST("app/wallet/withdraw") fun withdraw(@Field("token") token: String?, @Field("amount") amount: Int): Observable<Reply<Long>>
    @GET("app/anchor/apply/status") fun anchorState(@Query("token") token: String?): Observable<Reply<Int>>
    @FormUrlEncoded @POST("app/anchor/apply") fun applyAnchor(@Field("token") token: String?): Observable<Reply<Int>>

    companion object {
        // A getter, so each access asks RetrofitManager for a new instance.
        val api: MineApi get() = RetrofitManager.create(MineApi::class.java)
    }
}

/** What a failed call tells the user: the server's message, or the network error. */
fun Throwable.reason(): String = if (this is ApiException) message ?: "" else getString(R.string.netError)

/** Runs the call; its data goes to onResult on the main thread, a failure is shown as a toast. */
fun <T> Observable<Reply<T>>.call(onResult: (T) -> Unit): Subscription =
    with(Model) { this@call.unwrap() }.subscribe(onResult) { ToastUtils.showShort(it.reason()) }
