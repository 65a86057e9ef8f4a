package com.ixmeto.offlinemodule.internal.downloader

import kotlinx.coroutines.CompletableDeferred

/**
 * A progress question sent to a downloader's actor, answered through [completableDeferred].
 */
internal class QueryProgress(val completableDeferred: CompletableDeferred<Progress>)
