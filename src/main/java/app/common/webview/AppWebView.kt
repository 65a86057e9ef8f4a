package app.common.webview

import android.content.Context
import app.common.webview.listener.OfflineFindResListener
import app.common.webview.listener.OnLoadListener
import app.core.webview.XsWebView
import app.core.webview.listener.WebLoadListener
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.File

/**
 * The mini program's WebView: answers the page's requests from its offline module when the
 * listener finds a copy, and knows whether a page has loaded in full.
 */
class AppWebView(context: Context) : XsWebView(context) {

    /**
     * Only a finish at full progress sets this, and reset clears it.
     */
    var pageLoaded = false
        private set

    private var offlineFindResListener: OfflineFindResListener? = null

    fun setOfflineFindResListener(listener: OfflineFindResListener?) {
        offlineFindResListener = listener
    }

    fun setOnLoadListener(listener: OnLoadListener?) = setOnLoadListener(listener?.let {
        object : WebLoadListener {
            override fun onTitleReceived(title: String) = it.onReceivedTitle(title)

            override fun onLoadFinish(url: String) {
                // This progress is the view's own load progress (0 to 100), not a callback
                // argument. A finish before 100 leaves pageLoaded false.
                if (progress > 99) pageLoaded = true
                it.onLoadFinish(url)
            }

            override fun onError(msg: String) = it.onLoadError(msg)

            override fun onLoadStart(url: String) = it.onLoadStart(url)

            override fun onProgress(progress: Int) = it.onProgress(progress)
        }
    })

    /** Back to a blank view for the next mini program. */
    fun reset() {
        // The cast picks the base overload. A bare null would be ambiguous between the two
        // setOnLoadListener versions.
        setOnLoadListener(null as WebLoadListener?)
        offlineFindResListener = null
        stopLoading()
        loadUrl("about:blank")
        clearHistory()
        pageLoaded = false
        // Cleared after loading about:blank, so the blank page never counts as the first URL and
        // the next load records its own.
        initUrl = ""
    }

    override fun intercept(url: String): WebResourceResponse? {
        val result = offlineFindResListener?.findResource(url) ?: return null
        // With no listener, no resource path, or a path that isn't a regular file, this returns
        // null and the request goes to the network.
        val file = result.resource?.let { File(it) }?.takeIf { it.isFile } ?: return null
        return WebResourceResponse(result.mimeType, result.encoding, file.inputStream())
    }
}
