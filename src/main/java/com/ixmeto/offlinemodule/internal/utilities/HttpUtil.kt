/*
 * Helpers that read Retrofit response headers to decide whether a download can use byte ranges,
 * and to get its length.
 */
package com.ixmeto.offlinemodule.internal.utilities

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Asks for the whole body as a byte range starting at zero.
 */
internal val RANGE_CHECK_HEADER = mapOf("Range" to "bytes=0-")

internal fun Response<ResponseBody>.closeQuietly() {
    body()?.closeQuietly()
    errorBody()?.closeQuietly()
}

/**
 * Any one of three signals counts as range support.
 */
internal fun Response<*>.isSupportRange() = this.code() == 206 || header("Content-Range").isNotEmpty() || header("Accept-Ranges") == "bytes"

internal fun Response<*>.header(name: String) = this.headers()[name] ?: ""

/**
 * A missing or non-numeric header yields -1; for example, "" gives -1.
 */
internal fun Response<*>.contentLength() = header("Content-Length").toLongOrDefault(-1L)

internal fun Response<*>.isChunked() = header("Transfer-Encoding") == "chunked"

internal fun String.toLongOrDefault(default: Long): Long {
    return try {
        toLong()
    } catch (e: NumberFormatException) {
        default
    }
}
