/*
 * Builds one shared OkHttp client and Retrofit ApiService for the app. Every request goes through
 * TokenInterceptor, which adds the stored token and a fixed "v" header. A body logger is added
 * only in debug builds. reset rebuilds Retrofit against the current base URL but keeps the same
 * client.
 */
package com.obtalix.katims.network

import com.blankj.utilcode.util.SPUtils
import app.config.ApiConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class RetrofitManager private constructor() {

    private val okHttpClient : OkHttpClient
    private var retrofit: Retrofit
    private var apiService: ApiService

    init {
        val logInterceptor = HttpLoggingInterceptor()
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)

        val builder = OkHttpClient.Builder()
        // Connect, read and write each time out after 40 seconds.
        builder.connectTimeout(40000L, TimeUnit.MILLISECONDS)
                .readTimeout(40000L, TimeUnit.MILLISECONDS)
                .writeTimeout(40000L, TimeUnit.MILLISECONDS)

        // Added before TokenInterceptor, so the logger sees the request before the token and "v"
        // headers are set.
        if (ApiConfig.isDebugEnabled())
        builder.addInterceptor(logInterceptor)

        builder.addInterceptor(TokenInterceptor)

        okHttpClient = builder.build()

        retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient).build()

        apiService = retrofit.create(ApiService::class.java)
    }

    object TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val oldRequest = chain.request()
            val requestBuilder = oldRequest.newBuilder()
            // The token is read again on every request, so a new login applies at once; if none is
            // stored, an empty token is sent.
            requestBuilder.header("token", SPUtils.getInstance("卡时代").getString("sp_token", ""))
            requestBuilder.header("v", "58")
            requestBuilder.method(oldRequest.method(), oldRequest.body())
            val newRequest = requestBuilder.build()
            return chain.proceed(newRequest)
        }
    }

    /**
     * 单例获取网络相关接口对象实例
     */
    companion object {
        /**
         * Built lazily on first access; the default lazy is synchronized, so only one instance is
         * created.
         */
        val instance: RetrofitManager by lazy { RetrofitManager() }
    }

    fun getApiService() = apiService

    /**
     * Callers must fetch getApiService again after this, since any ApiService they already hold
     * still uses the old base URL.
     */
    fun reset() {
        retrofit = Retrofit.Builder()
                .baseUrl(ApiConfig.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient).build()

        apiService = retrofit.create(ApiService::class.java)
    }
}
