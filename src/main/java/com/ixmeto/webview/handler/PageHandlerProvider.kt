/*
 * The source from which a screen obtains the PageHandler that serves its page.
 */
package com.ixmeto.webview.handler

import com.ixmeto.webview.PageHandler

interface PageHandlerProvider {
    fun createPageHandler(): PageHandler
}
