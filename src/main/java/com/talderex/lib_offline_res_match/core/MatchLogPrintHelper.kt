/*
 * Sends debug log lines to an injected (tag, content) callback, or to Android Log.d when none is
 * set.
 */
package com.talderex.lib_offline_res_match.core

import android.util.Log

object MatchLogPrintHelper {

    /**
     * 注入log输出
     */
    var logPrintFunc: ((String, String) -> Unit)? = null

    /**
     * Passing null restores Log.d output.
     */
    fun injectLogPrintFunc(func: ((String, String) -> Unit)?){
        logPrintFunc = func
    }

    fun d(tag: String, content: String) {
        if (logPrintFunc == null) {
            Log.d(tag, content)
        } else {
            logPrintFunc?.invoke(tag, content)
        }
    }
}
