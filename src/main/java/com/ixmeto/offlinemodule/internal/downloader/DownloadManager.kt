/*
 * Runs download tasks through a rendezvous channel drained by three worker coroutines, with a map
 * that tracks registered tasks by tag. enqueue records the task, then either runs it at once in
 * the caller or hands it to a worker. Workers only run tasks still in the map, so dequeue cancels
 * a task that has not started.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.utilities.log
import com.ixmeto.offlinemodule.internal.utilities.tag
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

@ObsoleteCoroutinesApi
@kotlinx.coroutines.ExperimentalCoroutinesApi
internal object DownloadManager {

    private const val TAG = "DownloadManager"

    private const val downloadQueueCapacity = 3

    /**
     * With no buffer, send suspends until one of the three workers is free to receive.
     */
    private val channel: Channel<DownloadTask> = Channel(Channel.RENDEZVOUS)

    private val taskMap = ConcurrentHashMap<String, DownloadTask>()

    init {
        GlobalScope.launch {
            for (i in 0 until downloadQueueCapacity) {
                launch {
                    channel.consumeEach {
                        // A task dequeued while waiting is dropped here without running.
                        if (contain(it)) {
                            it.run()
                        }
                    }
                }
            }
        }
    }

    private fun contain(task: DownloadTask): Boolean {
        return taskMap[task.tag()] != null
    }

    fun dequeue(task: DownloadTask) {
        log(TAG, "dequeue $task")
        taskMap.remove(task.tag())
    }

    suspend fun enqueue(task: DownloadTask, startNow: Boolean) {
        log(TAG, "enqueue startNow=$startNow, task=$task")
        taskMap[task.mppManifest.tag()] = task
        if (startNow) {
            // Running immediately happens in the caller's coroutine, outside the three-worker
            // limit.
            task.run()
        } else {
            channel.send(task)
        }
    }

    fun getTask(tag: String): DownloadTask? {
        val task = taskMap[tag]
        log(TAG, "getTask[$tag]=$task, isActive=${task?.isActive}")
        // Tasks that are no longer active (neither queued nor running) are removed and reported as
        // absent.
        return if (task != null && !task.isActive) {
            task.remove()
            null
        } else {
            task
        }
    }

}
