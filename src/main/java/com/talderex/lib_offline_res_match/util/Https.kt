/*
 * Runs a GET for one URL on a shared OkHttp client and delivers every outcome on the main thread
 * through a Handler. Network errors and body-read errors reach onFailure. Any response that was
 * read reaches onSuccess with its status code, error statuses included, so callers must check the
 * code.
 */
package com.talderex.lib_offline_res_match.util

import android.os.Handler
import android.os.Looper
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * 简单的http请求，回调在主线程
 */
class Https(private val url: String) {

    interface ResponseCallback<T> {
        fun onSuccess(request: Request?, response: Response?, result: T?, code: Int)
        fun onFailure(request: Request?, e: IOException?)
    }

    /**
     * GET请求，把body作为字符串返回
     */
    fun get(callback: ResponseCallback<String>) {
        val handler = Handler(Looper.getMainLooper())
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                handler.post { callback.onFailure(request, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.body()?.string()
                } catch (e: IOException) {
                    handler.post { callback.onFailure(request, e) }
                    // Returning here keeps onSuccess from also running after the body failed to
                    // read.
                    return
                }
                handler.post { callback.onSuccess(request, response, result, response.code()) }
            }
        })
    }

    companion object {
        private val client by lazy { OkHttpClient() }
    }
}
