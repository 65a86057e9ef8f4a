package com.ixmeto.offlinemodule.internal.api

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

internal val httpClient by lazy {
    // BODY logging buffers whole bodies, which matters for large downloads. The 30 second call
    // timeout caps the whole call, overriding the longer read and write limits.
    OkHttpClient.Builder()
        .addInterceptor(
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)
        )
        .callTimeout(30, TimeUnit.SECONDS)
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
