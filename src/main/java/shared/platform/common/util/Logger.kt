/*
 * Writes debug-level messages to logcat under one fixed tag.
 */
package shared.platform.common.util

import android.util.Log

/**
 * 统一的日志输出
 */
object Logger {
    private const val TAG = "XsLogger"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
