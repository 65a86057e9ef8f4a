package com.ixmeto.offlinemodule.internal.utilities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

import java.io.Closeable
import kotlin.coroutines.CoroutineContext

internal class SafeCoroutineScope(
    context: CoroutineContext,
    errorHandler: ((Throwable) -> Unit)? = null
) : CoroutineScope, Closeable {

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings.
     */
    override val coroutineContext = SupervisorJob() + context +
        UncaughtCoroutineExceptionHandler(errorHandler)

    /**
     * Only children are cancelled; the scope's own job stays active, so new coroutines can still
     * be launched after close.
     */
    override fun close() {
        val job = coroutineContext[Job]
        job?.children?.forEach {
            it.cancel()
        }
    }

}

/**
 * A scope for the module's background work on the IO dispatcher; a failing job is printed and
 * does not cancel the others.
 */
internal fun ioScope(): CoroutineScope = SafeCoroutineScope(Dispatchers.IO)
