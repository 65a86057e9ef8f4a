package app.core.webview.service

import app.core.library.base.BaseActivity
import app.core.webview.XsWebView

/** The web screen as its plugins see it. */
interface PageHost {
    val webview: XsWebView
    /**
     * The core BaseActivity, so plugins can check isAlive before posting work to it.
     */
    val activity: BaseActivity
}
