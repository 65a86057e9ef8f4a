/*
 * Wraps an X5 request in the system request interface.
 */
package com.braranor.web_container.core

import android.net.Uri
import com.tencent.smtt.export.external.interfaces.WebResourceRequest

/**
 * X5的WebResourceRequest转成系统的WebResourceRequest（给只认系统类型的缓存库用）
 */
object WebResourceRequestAdapter {

    fun adapter(request: WebResourceRequest): android.webkit.WebResourceRequest {
        return object : android.webkit.WebResourceRequest {
            override fun getUrl(): Uri = request.url
            override fun isForMainFrame(): Boolean = request.isForMainFrame
            override fun isRedirect(): Boolean = request.isRedirect
            override fun hasGesture(): Boolean = request.hasGesture()
            override fun getMethod(): String = request.method
            /**
             * Every getter reads through to the wrapped request on each call instead of copying
             * values. A null header map comes back as an empty one.
             */
            override fun getRequestHeaders(): Map<String, String> = request.requestHeaders ?: emptyMap()
        }
    }
}
