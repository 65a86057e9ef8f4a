/*
 * Sends debug log lines to an injected handler when one is set, otherwise to Android's Log.d.
 */
package com.braranor.web_container.core

import android.util.Log

object ContainerLogPrintHelper {

    //用于代理外部打印日志
    var logPrintFunc: ((tag: String, content: String) -> Unit)? = null


    /**
     * Passing null restores Log.d output.
     */
    fun injectLogPrintFunc(func: ((tag: String, content: String) -> Unit)?) {
        logPrintFunc = func

    }

    fun d(tag: String, content: String) {
        logPrintFunc.let {
            if (it == null) {
                Log.d(tag, content)
            } else {
                it.invoke(tag, content)
            }
        }
    }

}
