package com.ixmeto.offlinemodule

import android.app.Application
import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.impl.WorkManagerImpl
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.utilities.log
import com.ixmeto.offlinemodule.internal.utilities.offlineLibraryVersion
import com.ixmeto.offlinemodule.internal.utilities.upgraded
import com.ixmeto.offlinemodule.internal.workers.CleanWorker
import com.ixmeto.offlinemodule.internal.workers.SyncWorker
import java.util.concurrent.TimeUnit

/**
 * Manages the initialization and synchronization of the Offline Module Library.
 */
object OfflineModuleApp {
    private const val TAG = "OfflineModuleApp"

    /**
     * Not synchronized; concurrent first launches could both run initialize.
     */
    private var initialized = false

    /**
     * Launches the Offline Module Library.
     *
     * @param context The context to be used for initialization.
     * @return A [Result] indicating success or failure.
     */
    fun launch(context: Context): Result<Unit> = try {
        // Initialization runs once; if it throws, the flag stays false and the next launch
        // retries.
        if (!initialized) {
            initialize(context)
            initialized = true
        }
        Result.success(Unit)
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }

    /**
     * Synchronizes the app with the offline modules.
     */
    fun sync() {
        enqueueSyncWork()
    }

    /**
     * Initializes the Offline Module Library.
     *
     * @param context The context to be used.
     */
    private fun initialize(context: Context) {
        // These globals must be set before any other SDK call that reads them.
        applicationContext = context.applicationContext
        application = context.applicationContext as Application
        appVersion = applicationContext.packageManager.getPackageInfo(
            applicationContext.packageName, 0
        ).versionName
        log(
            TAG,
            "===[Host:$appVersion, OfflineModuleSDK:${application.offlineLibraryVersion()}]==="
        )
        // After a host upgrade, work queued by the old build is cancelled before fresh scheduling.
        if (application.upgraded()) {
            log(TAG, "cancelAllWork")
            WorkManagerImpl.getInstance(applicationContext).cancelAllWork()
        }
        OfflineModuleRepository.initialize()
    }

    /**
     * Enqueues the synchronization work.
     */
    private fun enqueueSyncWork() {
        log(TAG, "enqueueSyncWork")

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // Fifteen minutes is the minimum period WorkManager allows for periodic work.
        val repeatingRequest = PeriodicWorkRequest.Builder(SyncWorker::class.java, 15, TimeUnit.MINUTES)
            .addTag("periodicSyncWork")
            .setConstraints(constraints)
            .build()

        WorkManagerImpl.getInstance(applicationContext).apply {
            // Removing existing tagged work first keeps repeated sync calls from stacking periodic
            // requests.
            cancelAllWorkByTag("periodicSyncWork")
            enqueue(repeatingRequest)
            // Each sync also queues a one-off cleanup, with no network constraint.
            enqueue(OneTimeWorkRequest.Builder(CleanWorker::class.java).build())
        }
    }
}

/**
 * The singleton Application instance.
 */
lateinit var application: Application

/**
 * The current Application version name.
 */
lateinit var appVersion: String

/**
 * The singleton Application context.
 */
lateinit var applicationContext: Context
