package app.common.webview.plugin

import android.app.Activity
import app.common.webview.AppWebView

/** The mini program screen as its plugins see it. */
interface WebViewHost {
    fun getHostActivity(): Activity

    fun getWebView(): AppWebView
}
