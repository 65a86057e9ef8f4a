package app.core.webview.extension

import android.content.Intent

/**
 * Holds the app's [ExtensionHandler], which hears the web screen's lifecycle; none by default.
 */
class ExtensionManager private constructor() {

    /**
     * Null means no handler hears the lifecycle.
     */
    var handler: ExtensionHandler? = null

    companion object {
        /**
         * One instance for the process, so a handler set here serves every web screen until
         * replaced.
         */
        private val instance = ExtensionManager()

        fun get() = instance
    }
}

interface ExtensionHandler {
    fun onCreated()

    fun onStarted()

    fun onStopped()

    fun onDestroyed()

    fun onBackPressed()

    /** True when the handler consumed the result. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean
}
