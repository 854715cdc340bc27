/*
 * Builds and caches one Retrofit instance for the stored base URL and hands out GatewayApi proxies
 * from it. Every request gets a JSON Accept header and a Bearer token header. The token is read
 * from TokenStore at send time, so only a URL change forces a rebuild.
 */
package com.company.smsgateway.api

import com.company.smsgateway.storage.TokenStore
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client with a Bearer auth interceptor.
 * Rebuilt when the base URL changes.
 */
object ApiClient {

    @Volatile private var retrofit: Retrofit? = null
    @Volatile private var cachedBaseUrl: String = ""

    fun gatewayApi(store: TokenStore): GatewayApi {
        val baseUrl = store.getBaseUrl().trimEnd('/') + "/"
        if (retrofit == null || cachedBaseUrl != baseUrl) {
            synchronized(this) {
                // The second check inside the lock stops two threads that both see a new URL from
                // each building a client.
                if (retrofit == null || cachedBaseUrl != baseUrl) {
                    retrofit = build(baseUrl, store)
                    cachedBaseUrl = baseUrl
                }
            }
        }
        return retrofit!!.create(GatewayApi::class.java)
    }

    private fun build(baseUrl: String, store: TokenStore): Retrofit {
        val authInterceptor = Interceptor { chain ->
            val req = chain.request()
                .newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("Authorization", "Bearer ${store.getDeviceToken()}")
                .build()
            chain.proceed(req)
        }

        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(authInterceptor)
            .addInterceptor(logging)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
