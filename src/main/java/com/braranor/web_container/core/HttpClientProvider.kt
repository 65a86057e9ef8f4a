/*
 * Builds a new OkHttp client on every call, with 20-second connect and read timeouts and other
 * settings left at their defaults.
 */
package com.braranor.web_container.core

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

private object HttpClientProvider : () -> OkHttpClient {
    override fun invoke(): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }
}
