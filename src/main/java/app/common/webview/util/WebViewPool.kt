package app.common.webview.util

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import app.common.webview.AppWebView
import com.tencent.smtt.sdk.QbSdk

/**
 * Keeps the mini programs' WebViews for reuse: a recycled view is blanked and lent to the next
 * screen.
 */
object WebViewPool {
    private val idle = ArrayList<AppWebView>()

    fun obtain(activity: Activity, url: String): AppWebView {
        // A new view wraps the application context. Each borrower swaps in its own activity as the
        // base.
        val webView = idle.removeLastOrNull() ?: AppWebView(MutableContextWrapper(activity.applicationContext))
        (webView.context as MutableContextWrapper).baseContext = activity
        return webView
    }

    fun recycle(webView: AppWebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The view is detached before reset. The base context then goes back to the application,
        // so the idle view holds no activity.
        webView.reset()
        (webView.context as MutableContextWrapper).let { it.baseContext = it.applicationContext }
        idle.add(webView)
    }

    /** Destroys the kept views. */
    fun release(context: Context) {
        // Destroys only idle views. Views lent to screens are untouched.
        idle.forEach { it.destroy() }
        idle.clear()
    }

    fun clearWebViewCache(context: Context) {
        QbSdk.clearAllWebViewCache(context, true)
    }
}
