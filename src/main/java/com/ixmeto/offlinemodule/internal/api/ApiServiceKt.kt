package com.ixmeto.offlinemodule.internal.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

internal val httpClient by lazy {
    // Headers only: BODY logging would buffer whole bodies, streamed package downloads too. The 30
    // seconds cap connecting; a download goes on as long as each read and write keeps within 60.
    OkHttpClient.Builder()
        .addInterceptor(
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS)
        )
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
}

/**
 * Lazy, so the base URL and client are fixed on first access.
 */
internal val apiService by lazy {
    ApiService.create()
}
