package app.core.webview.manager

import android.content.Context
import android.view.ViewGroup
import app.core.webview.XsWebView

/** Makes the web screens' WebViews and disposes of them. */
object WebViewFactory {

    /** A fresh view: its initUrl stays blank until the screen loads [url]. */
    fun create(context: Context, url: String): XsWebView = XsWebView(context)

    fun release(webView: XsWebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        // The listener is cleared before destroy, so no load callback reaches the screen
        // afterwards.
        webView.setOnLoadListener(null)
        webView.destroy()
    }
}
