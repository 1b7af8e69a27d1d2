/*
 * Builds the app's Retrofit API service on an OkHttp client with connect and read timeouts,
 * parsing JSON with Moshi. apiService is created once, on first read, from baseUrl, while create
 * can build further services for any other base URL.
 */
package com.example.data.api

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitClient {
    const val DEFAULT_BASE_URL = "https://app.example/"

    /** The one setting for the server: the system property api.base.url, else the app's site. */
    val baseUrl: String get() = System.getProperty("api.base.url") ?: DEFAULT_BASE_URL

    /**
     * Because the delegate is lazy, a change to the api.base.url property after the first read
     * does not reach this instance.
     */
    val apiService: SevenMovieApiService by lazy { create(baseUrl) }

    fun create(baseUrl: String): SevenMovieApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
        // addLast puts the reflection adapter after any others, so it handles only the Kotlin
        // classes that no other adapter claims.
        val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .create(SevenMovieApiService::class.java)
    }
}
