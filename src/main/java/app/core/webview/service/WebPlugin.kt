package app.core.webview.service

import android.content.Intent

/** A plugin of the web screen, found through ServiceLoader. */
interface WebPlugin {
    /**
     * onDestroy takes no host, so a plugin keeps whatever it needs from onInit.
     */
    fun onInit(host: PageHost)

    fun onResume(host: PageHost)

    fun onPause(host: PageHost)

    fun onDestroy()

    /** True when the plugin consumed the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
