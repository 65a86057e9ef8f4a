package com.ixmeto.offlinemodule.internal.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixmeto.offlinemodule.internal.data.cleaner.Cleaner

/**
 * One-off clean queued with each sync: removes expired downloads.
 */
internal class CleanWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    /**
     * Always succeeds, so a clean is never retried; each sync queues a new one.
     */
    override fun doWork(): Result {
        Cleaner.cleanUp()
        return Result.success()
    }
}
