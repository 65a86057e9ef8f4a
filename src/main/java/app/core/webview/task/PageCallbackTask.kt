package app.core.webview.task

import app.core.library.util.JsonUtils
import app.core.webview.service.PageHost
import com.ixmeto.library.entity.BaseResult

/** Tells the page it has loaded and gone quiet: XSLifeApi.onPageLoadFinish with its URL. */
class PageCallbackTask(private val url: String, private val host: PageHost) : Runnable {
    override fun run() {
        // The result goes as one JSON string argument. callHandler quotes it, so the page gets a
        // string and parses it itself.
        host.webview.callHandler("XSLifeApi.onPageLoadFinish", arrayOf(JsonUtils.toJson(BaseResult(url, "success", 0, "成功"))))
    }
}
