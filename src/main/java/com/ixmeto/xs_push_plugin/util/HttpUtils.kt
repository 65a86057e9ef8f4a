/*
 * Sends fire-and-forget JSON POSTs: the params map is serialized with Gson, each header is added
 * to the request, and the call is queued on a shared OkHttp client whose callbacks only log.
 * Nothing reaches the caller, so network failures and non-2xx status codes show up only in the
 * log.
 */
package com.ixmeto.xs_push_plugin.util

import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * 上报用的http请求：异步POST JSON，不关心结果，失败只打日志
 */
object HttpUtils {

    /**
     * Created on the first post and reused by every later call, so connections and threads are
     * shared.
     */
    private val client by lazy { OkHttpClient() }
    private val JSON = MediaType.parse("application/json; charset=utf-8")

    fun postInSilence(url: String, params: MutableMap<String, Any>) {
        postInSilence(url, mutableMapOf(), params)
    }

    fun postInSilence(url: String, headers: MutableMap<String, String>, params: MutableMap<String, Any>) {
        val builder = Request.Builder().url(url).post(RequestBody.create(JSON, Gson().toJson(params)))
        headers.forEach { (name, value) -> builder.addHeader(name, value) }
        client.newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogUtil.e("postInSilence $url failed: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                LogUtil.d("postInSilence $url -> ${response.code()}")
                // The body is never read, so the response is closed here to release its
                // connection.
                response.close()
            }
        })
    }
}
