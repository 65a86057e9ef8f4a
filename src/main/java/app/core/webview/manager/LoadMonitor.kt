package app.core.webview.manager

import android.os.Handler
import android.os.Looper
import app.core.webview.XsWebView

/**
 * Waits for a loaded page to go quiet: [start] fires its callback with the page's URL once
 * [QUIET_MILLIS] pass without a [reset].
 */
object LoadMonitor {
    private const val QUIET_MILLIS = 500L
    /**
     * Bound to the main looper, so onQuiet always runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun start(webView: XsWebView, onQuiet: (String) -> Unit) {
        // Cancels any earlier wait, so only the latest start fires.
        reset()
        pending = Runnable {
            pending = null
            // Falls back to initUrl when the view has no current URL.
            onQuiet(webView.url ?: webView.initUrl)
        }.also { handler.postDelayed(it, QUIET_MILLIS) }
    }

    fun reset() {
        pending?.let { handler.removeCallbacks(it) }
        pending = null
    }
}
