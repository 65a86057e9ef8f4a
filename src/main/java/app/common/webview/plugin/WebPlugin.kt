package app.common.webview.plugin

import android.content.Intent

/** A plugin of the mini program screen, found through ServiceLoader. */
interface WebPlugin {
    /**
     * onDestroy takes no host, so a plugin keeps whatever it needs from onCreate.
     */
    fun onCreate(host: WebViewHost)

    fun onResume(host: WebViewHost)

    fun onPause(host: WebViewHost)

    fun onDestroy()

    /** True when the plugin consumed the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
