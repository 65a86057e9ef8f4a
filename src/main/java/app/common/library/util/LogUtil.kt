/*
 * Writes debug and info messages to logcat under one fixed tag.
 */
package app.common.library.util

import android.util.Log

object LogUtil {
    private const val TAG = "MiniProgram"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
