/*
 * Builds an X5 response from a system response by copying its mime type, encoding, status, reason,
 * headers and data stream.
 */
package com.braranor.web_container.core

import com.tencent.smtt.export.external.interfaces.WebResourceResponse

/**
 * 系统的WebResourceResponse转成X5的WebResourceResponse，null仍为null
 */
object WebResourceResponseAdapter {

    fun adapter(response: android.webkit.WebResourceResponse?): WebResourceResponse? {
        response ?: return null
        return WebResourceResponse(
            response.mimeType,
            response.encoding,
            response.statusCode,
            response.reasonPhrase,
            response.responseHeaders,
            response.data
        )
    }
}
