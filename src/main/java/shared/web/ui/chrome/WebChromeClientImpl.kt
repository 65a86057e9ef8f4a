package shared.web.ui.chrome

import android.app.Activity
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * The screens' chrome client: the page's title becomes the screen's title.
 */
class WebChromeClientImpl(private val activity: Activity) : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        // Runs for each title the page reports; a null one is passed on as is.
        activity.title = title
    }
}
