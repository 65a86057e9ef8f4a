/*
 * An X5 WebView for a page fragment; the fragment must already be attached when this is built,
 * since requireContext throws otherwise.
 */
package com.braranor.web_container.core

import android.os.Handler
import android.os.Looper
import com.tencent.smtt.sdk.WebView

/**
 * 页面使用的X5 WebView
 */
class X5WebView(fragment: WebPageFragment) : WebView(fragment.requireContext()) {

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 执行一段js，可在任意线程调用（JavaBridge线程、网络回调线程），在主线程执行
     */
    fun javaCallJs(js: String) {
        // The script is always posted, even when already on the main thread, and its result is
        // ignored.
        mainHandler.post { evaluateJavascript(js, null) }
    }

    fun setDebugMode(debug: Boolean) {
        setWebContentsDebuggingEnabled(debug)
    }
}
