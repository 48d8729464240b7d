package com.velvera.net.retrofit

import com.lzy.okgo.OkGo
import com.solrenor.lib.http.GsonMgr
import java.lang.reflect.Type
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {
    /** System property naming the backend, e.g. -Dvelvera.host=http://127.0.0.1:8080/ */
    const val HOST_PROPERTY = "velvera.host"

    /** API base URL, ending in "/". */
    @JvmStatic
    var HOST: String = hostSetting()

    private var retrofit: Retrofit? = null
    private var builtFor: Pair<String, OkHttpClient>? = null

    /** The host from the setting, loopback when it is not set. */
    fun hostSetting(): String {
        val host = System.getProperty(HOST_PROPERTY)?.trim()
        if (host.isNullOrEmpty()) return "http://127.0.0.1:8080/"
        return if (host.endsWith("/")) host else "$host/"
    }

    /** Retrofit on HOST with OkGo's client (which carries APP's signing interceptor). */
    @Synchronized
    fun retrofit(): Retrofit {
        val key = Pair(HOST, OkGo.getInstance().okHttpClient)
        if (retrofit == null || builtFor != key) {
            retrofit = Retrofit.Builder()
                .baseUrl(key.first)
                .client(key.second)
                .addConverterFactory(JsonStringBody)
                .addConverterFactory(GsonConverterFactory.create(GsonMgr.getGson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
            builtFor = key
        }
        return retrofit!!
    }

    fun <T> create(service: Class<T>): T = retrofit().create(service)

    /** A String @Body is sent as it is, as JSON (Gson would quote it). */
    private object JsonStringBody : Converter.Factory() {
        override fun requestBodyConverter(
            type: Type, parameterAnnotations: Array<out Annotation>,
            methodAnnotations: Array<out Annotation>, retrofit: Retrofit
        ): Converter<*, RequestBody>? =
            if (type == String::class.java) Converter<String, RequestBody> {
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), it)
            } else null
    }
}
