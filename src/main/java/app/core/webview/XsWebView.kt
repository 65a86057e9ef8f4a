package app.core.webview

import android.content.Context
import android.graphics.Bitmap
import app.core.webview.listener.WebLoadListener
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject

/**
 * The web screens' WebView: reports loading to one [WebLoadListener] and calls the page's
 * JS handlers.
 */
open class XsWebView(context: Context) : WebView(context) {

    /** The first URL this view loaded; blank while it is fresh. */
    var initUrl = ""

    /** Set when the view itself failed (its renderer is gone), which a reload can't mend. */
    var hasError = false

    private var loadListener: WebLoadListener? = null

    init {
        // callHandler needs JavaScript. DOM storage gives pages localStorage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                loadListener?.onLoadStart(url)
            }

            override fun onPageFinished(view: WebView, url: String) {
                loadListener?.onLoadFinish(url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only main-frame failures reach the listener. A failed image or script leaves the
                // page showing.
                if (request.isForMainFrame) loadListener?.onError(error.description.toString())
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
                // Set before notifying, so the listener already sees that a reload won't help.
                hasError = true
                loadListener?.onError("页面渲染进程已退出")
                // Returning true keeps the app process alive after the renderer is gone. This view
                // can't render again.
                return true
            }

            // Runs for every request, subresources included. The subclass's intercept decides the
            // answer.
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                intercept(request.url.toString())
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, progress: Int) {
                loadListener?.onProgress(progress)
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                // A null title is passed on as empty.
                loadListener?.onTitleReceived(title ?: "")
            }
        }
    }

    fun setOnLoadListener(listener: WebLoadListener?) {
        loadListener = listener
    }

    /**
     * Routes through the header version, so every load goes through the initUrl check.
     */
    override fun loadUrl(url: String) = loadUrl(url, emptyMap())

    override fun loadUrl(url: String, headers: Map<String, String>) {
        // Only the first load records its URL. Blanking initUrl lets the next load record again.
        if (initUrl.isBlank()) initUrl = url
        super.loadUrl(url, headers)
    }

    /** Calls the page's function [name] (such as "XSLifeApi.onPageResume") with [args] as strings. */
    fun callHandler(name: String, args: Array<out Any?>) {
        // Each argument goes as a quoted JS string of its toString, and null as JS null. For name
        // "f" with args ("a", 1) the script is f("a","1").
        evaluateJavascript("$name(${args.joinToString(",") { if (it == null) "null" else JSONObject.quote(it.toString()) }})", null)
    }

    /** The answer for a request the page makes; null lets it go to the network. */
    protected open fun intercept(url: String): WebResourceResponse? = null
}
