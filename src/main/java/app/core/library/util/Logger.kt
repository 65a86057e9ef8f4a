/*
 * Writes debug messages to logcat under one fixed tag.
 */
package app.core.library.util

import android.util.Log

object Logger {
    fun log(message: String) {
        Log.d("XsWebView", message)
    }
}
