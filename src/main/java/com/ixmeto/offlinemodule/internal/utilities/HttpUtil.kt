package com.ixmeto.offlinemodule.internal.utilities

import k.h0
import n.e0

/**
 * An open-ended range from byte 0 asks for the whole body while probing range support.
 */
internal val RANGE_CHECK_HEADER = mapOf("Range" to "bytes=0-")

internal fun e0<h0>.closeQuietly() {
    body()?.closeQuietly()
    errorBody()?.closeQuietly()
}

internal fun e0<*>.isSupportRange() = this.code() == 206 || header("Content-Range").isNotEmpty() || header("Accept-Ranges") == "bytes"

internal fun e0<*>.header(name: String) = this.headers()[name] ?: ""

/**
 * -1 when the header is absent or not numeric.
 */
internal fun e0<*>.contentLength() = header("Content-Length").toLongOrDefault(-1L)

internal fun e0<*>.isChunked() = header("Transfer-Encoding") == "chunked"

internal fun String.toLongOrDefault(default: Long): Long {
    return try {
        toLong()
    } catch (e: NumberFormatException) {
        default
    }
}
