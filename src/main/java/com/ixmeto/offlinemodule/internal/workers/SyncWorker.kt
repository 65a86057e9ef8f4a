/*
 * Runs the manifest sync to completion and blocks the worker thread while it does. A null result
 * asks WorkManager to retry later; any other result counts as success.
 */
package com.ixmeto.offlinemodule.internal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import kotlinx.coroutines.runBlocking

/**
 * Periodic sync (OfflineModuleApp.sync): fetches the app manifest from the module server.
 */
internal class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result =
        if (runBlocking { OfflineModuleRepository.syncAppManifest() } != null) Result.success() else Result.retry()
}
