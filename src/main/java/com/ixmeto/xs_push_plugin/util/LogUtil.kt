/*
 * Thin wrappers that send debug and error messages to Logcat under one fixed tag, callable from
 * Java as static methods.
 */
package com.ixmeto.xs_push_plugin.util

import android.util.Log

object LogUtil {

    private const val LOG_TAG = "XS_PUSH_TAG"

    @JvmStatic
    fun d(message: String) {
        Log.d(LOG_TAG, message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(LOG_TAG, message)
    }
}
