/*
 * Declares the IM HTTP API as a Retrofit interface whose calls all post a pre-built JSON string to
 * one relative path and return an RxJava Observable; createApis builds the implementation through
 * RetrofitManager. Because the path is shared, a method's name only chooses the type its reply is
 * parsed into.
 */
package com.solrenor.lib.http.api

import com.solrenor.im.entity.IMVersion
import com.solrenor.lib.data.AgoraToken
import com.solrenor.lib.data.GroupQRCode
import com.solrenor.lib.data.HeadList
import com.solrenor.lib.data.HttpData
import com.solrenor.lib.data.InviteData
import com.solrenor.lib.http.Response
import com.solrenor.lib.http.api.been.UserBean
import com.velvera.net.retrofit.RetrofitManager
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

/**
 * The IM API: every call posts the JSON envelope built by Model to one path; the server picks the
 * handler by the envelope's "method".
 */
interface Apis {
    /**
     * Login and registration replies parse straight into UserBean, without a wrapper.
     */
    @POST(PATH) fun passwdLogin(@Body data: String): Observable<UserBean>
    @POST(PATH) fun fastLogin(@Body data: String): Observable<UserBean>
    @POST(PATH) fun guestLogin(@Body data: String): Observable<UserBean>
    @POST(PATH) fun register(@Body data: String): Observable<UserBean>
    /**
     * This is the only call wrapped in Response, whose ret field reports success.
     */
    @POST(PATH) fun identifyingCode(@Body data: String): Observable<Response<Boolean>>
    /**
     * These calls wrap a nullable payload in HttpData.
     */
    @POST(PATH) fun setLoginPassWD(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun modifyLoginPassWD(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun getLoginPasswdState(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun forgetLoginPassWD(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun getInviteData(@Body data: String): Observable<HttpData<InviteData?>>
    @POST(PATH) fun saveClientErrorLog(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun complaint(@Body data: String): Observable<HttpData<Boolean?>>
    @POST(PATH) fun getQRCodeContent(@Body data: String): Observable<HttpData<Any?>>
    @POST(PATH) fun getValidCode(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun forgetPayPassWD(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun modifyPayPassWD(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun setFName(@Body data: String): Observable<HttpData<Int?>>
    @POST(PATH) fun getGroupCodeByGroupKey(@Body data: String): Observable<HttpData<String?>>
    /**
     * These four parse into their own bean types rather than into HttpData.
     */
    @POST(PATH) fun getGroupQRCode(@Body data: String): Observable<GroupQRCode>
    @POST(PATH) fun getAgoraToken(@Body data: String): Observable<AgoraToken>
    @POST(PATH) fun getHeadList(@Body data: String): Observable<HeadList>
    @POST(PATH) fun checkVersion(@Body data: String): Observable<IMVersion>
    @POST(PATH) fun sendChatMsg(@Body data: String): Observable<HttpData<Int?>>

    companion object {
        // The path is relative, so it resolves against the base URL Retrofit was built with;
        // FIMTransport posts to the same path on RetrofitManager's host.
        const val PATH = "im/api"
    }
}

/** The IM API on RetrofitManager.HOST (IMApp.HOST is set from it). */
fun createApis(): Apis = RetrofitManager.create(Apis::class.java)
