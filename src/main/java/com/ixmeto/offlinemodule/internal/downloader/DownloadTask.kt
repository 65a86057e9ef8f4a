/*
 * Runs one module download as a lazily started coroutine. start() marks the task Pending and hands
 * it to DownloadManager's queue, and run() or join() drives the lazy job. The job sends a
 * range-check request, picks RangeDownloader or NormalDownloader from the response, downloads,
 * then installs. Along the way currentState moves to Downloading and then to Succeed or Failed.
 * Success, failure and stop() each remove the task from DownloadManager, and progress() polls the
 * chosen downloader for progress as a flow.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.api.apiService
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.RANGE_CHECK_HEADER
import com.ixmeto.offlinemodule.internal.utilities.closeQuietly
import com.ixmeto.offlinemodule.internal.utilities.downloadFile
import com.ixmeto.offlinemodule.internal.utilities.install
import com.ixmeto.offlinemodule.internal.utilities.isSupportRange
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response

internal class DownloadTask(
    val mppManifest: MppManifest, private val coroutineScope: CoroutineScope
) {
    private val TAG = "DownloadTask[${mppManifest.moduleId}]"

    /**
     * Handles exceptions that escape downloadJob, such as a failing probe request, which is made
     * outside the job's try. A real failure launches notifyFailed in the outer scope, because the
     * failed job cannot run more work. A cancellation only dequeues the task.
     */
    private val errorHandler = CoroutineExceptionHandler { _, e ->
        log(TAG, "downloadJob -> $e")
        if (e !is CancellationException) {
            coroutineScope.launch {
                notifyFailed()
            }
        } else {
            DownloadManager.dequeue(this)
        }
    }

    private var downloader: Downloader? = null
    var failedReason: String? = null
    private val progressFlow = MutableStateFlow(0)

    /**
     * Because of CoroutineStart.LAZY, nothing runs until run() or join() starts the job. The
     * DownloadManager queue decides when that happens.
     */
    private val downloadJob = coroutineScope.launch(
        errorHandler + Dispatchers.IO, CoroutineStart.LAZY
    ) {
        log(TAG, "downloadJob -> start")
        val response: Response<ResponseBody> =
            apiService.download(mppManifest.downloadPath!!, RANGE_CHECK_HEADER)
        try {
            // A non-success status or a missing body throws into the catch below, which marks the
            // task Failed.
            if (!response.isSuccessful || response.body() == null) {
                throw RuntimeException("request failed")
            } else {
                downloader =
                    if (response.isSupportRange()) {
                        RangeDownloader(mppManifest, coroutineScope)
                    } else {
                        NormalDownloader(mppManifest, coroutineScope)
                    }
                notifyStarted()
                // install runs only after download returns, so a file that was only partly written
                // is never installed.
                withContext(Dispatchers.IO) { downloader?.download(response) }
                if (this@DownloadTask.install(mppManifest)) {
                    notifySucceed()
                } else {
                    notifyFailed()
                }
            }
        } catch (e: Exception) {
            log(TAG, "downloadJob -> e:$e")
            // A cancellation caught here, for example from stop(), is not recorded as a failure,
            // so the Stopped state set by stop() stands.
            if (e !is CancellationException) {
                notifyFailed()
            }
        } finally {
            // Closes the probe response on every path, whether the download succeeded, failed or
            // was cancelled.
            response.closeQuietly()
        }
        log(TAG, "downloadJob -> end")
    }

    private var currentState: DownloadState = DownloadState.IDLE
        private set(value) {
            field = value
            log(TAG, "currentState=$value")
        }

    private val isStarted: Boolean get() = currentState.isStarted
    /** Not ended: running, or queued with its lazy job not begun yet. */
    val isActive: Boolean get() = !downloadJob.isCompleted
    val isFailed: Boolean get() = currentState.isFailed
    val isSucceed: Boolean get() = currentState.isSucceed

    /**
     * Until the probe picks a downloader, this reports a default Progress().
     */
    private suspend fun currentProgress(): Progress = downloader?.currentProgress() ?: Progress()

    // Polls the current progress every delayMillis until the download completes.
    @OptIn(ExperimentalCoroutinesApi::class)
    fun progress(
        delayMillis: Long = 10L, emitWhenEnded: Boolean = true
    ) = progressFlow.flatMapLatest {
        channelFlow {
            var isFirst = true
            while (isActive) {
                val progress = currentProgress()
                // The first sample is always sent, even if the task has already ended. Later
                // samples taken after the end are dropped when emitWhenEnded is false.
                if (!isFirst && currentState.isEnd && !emitWhenEnded) {
                    return@channelFlow
                }
                send(progress)
                // Polling stops once a sample reports completion. With the default 10 ms delay, a
                // running download yields about 100 samples per second.
                if (progress.isComplete) {
                    return@channelFlow
                }
                isFirst = false
                delay(delayMillis)
            }
        }
    }

    private fun notifyFailed() {
        currentState = DownloadState.Failed
        DownloadManager.dequeue(this)
    }

    private fun notifyPending() {
        currentState = DownloadState.Pending
    }

    private fun notifyStarted() {
        currentState = DownloadState.Downloading
    }

    private fun notifyStopped() {
        currentState = DownloadState.Stopped
    }

    private fun notifySucceed() {
        currentState = DownloadState.Succeed
        DownloadManager.dequeue(this)
    }

    suspend fun join() {
        log(TAG, "downloadJob -> await")
        downloadJob.join()
    }

    /**
     * Dequeues at once. Cancelling the job is left to stop(), which works asynchronously.
     */
    fun remove(file: Boolean = false) {
        DownloadManager.dequeue(this)
        stop()
        if (file) {
            mppManifest.downloadFile().delete()
        }
    }

    suspend fun run() {
        log(TAG, "run -> downloadJob isActive=${downloadJob.isActive}")
        // If the job is already running, this returns at once. Otherwise join() starts the lazy
        // job and suspends until it finishes.
        if (downloadJob.isActive) return
        downloadJob.join()
    }

    fun start(headOfQueue: Boolean = false): DownloadTask {
        // Enqueues only while the job is not running. headOfQueue is passed on to
        // DownloadManager.enqueue to set the queue position.
        if (!downloadJob.isActive) {
            coroutineScope.launch {
                notifyPending()
                try {
                    DownloadManager.enqueue(this@DownloadTask, headOfQueue)
                } catch (e: Exception) {
                    // An enqueue error other than cancellation leaves the task Failed and
                    // dequeued.
                    if (e !is CancellationException) {
                        notifyFailed()
                    }
                }
            }
        } else {
            log(TAG, "start -> already running")
        }
        return this@DownloadTask
    }

    fun stop() {
        coroutineScope.launch {
            // This has an effect only when currentState reports started. A task that is idle or
            // has ended is left unchanged.
            if (isStarted) {
                DownloadManager.dequeue(this@DownloadTask)
                downloadJob.cancel()
                notifyStopped()
            }
        }
    }

    override fun toString(): String {
        return "DownloadTask(mppManifest=$mppManifest)"
    }
}
