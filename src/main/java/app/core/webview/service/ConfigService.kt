package app.core.webview.service

import com.ixmeto.webview.view.XsToolbar

/** The app's settings for the web screen, found through ServiceLoader. */
interface ConfigService {
    fun configureToolbar(toolbar: XsToolbar)

    fun configure()
}
