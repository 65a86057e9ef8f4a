/*
 * Writes each message to logcat at debug level under one tag.
 */
package com.ixmeto.scan.base.util.log

import android.util.Log

/**
 * 扫码模块的日志
 */
object LogUtil {
    private const val TAG = "XsScan"

    fun log(msg: String) {
        Log.d(TAG, msg)
    }
}
