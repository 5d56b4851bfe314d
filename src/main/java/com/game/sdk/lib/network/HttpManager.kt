/*
 * Lazily builds one shared Retrofit API client and hands it out through getInstance, which is
 * @JvmStatic for Java callers.
 */
package com.game.sdk.lib.network

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpManager {
    /**
     * Applies to both the connect and the read timeout.
     */
    private const val DEFAULT_NET_TIME_OUT_SEC = 5 //超时 5 秒

    /**
     * Application interceptors run in the order added: the header interceptor adds headers first,
     * then the error interceptor may swap the host. Responses come back through them in reverse
     * order.
     */
    private val api: API by lazy {
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(DEFAULT_NET_TIME_OUT_SEC.toLong(), TimeUnit.SECONDS)
                .readTimeout(DEFAULT_NET_TIME_OUT_SEC.toLong(), TimeUnit.SECONDS)
                .addInterceptor(OnHttpHeaderInterceptor())
                .addInterceptor(OnHttpErrorInterceptor())
                .build()

        val baseUrl = "https://sdk-api.example/api/"
        Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()
                .create(API::class.java)
    }

    @JvmStatic
    fun getInstance(): API {
        return api
    }
}
