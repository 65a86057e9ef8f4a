/*
 * Coroutine exception handler that prints each uncaught throwable's stack trace and then passes it
 * to the optional errorHandler; with no handler given, printing is all it does.
 */
package com.ixmeto.offlinemodule.internal.utilities

import kotlinx.coroutines.CoroutineExceptionHandler

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class UncaughtCoroutineExceptionHandler(
    private val errorHandler: ((Throwable) -> Unit)? = null
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, t: Throwable) {
        t.printStackTrace()
        errorHandler?.invoke(t)
    }
}
