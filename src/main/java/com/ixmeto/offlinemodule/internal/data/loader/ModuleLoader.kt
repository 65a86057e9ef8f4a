/*
 * Loads one module's offline resource package and reports staged progress, success or failure
 * through the inherited notify methods. load is the entry point: it picks a local-first or
 * remote-first flow and stores the launched coroutine in loaderJob. Each flow runs on the shared
 * coroutine scope with Dispatchers.IO. Each has an exception handler that turns any
 * non-cancellation error into a LoadFailed notification. Local-first succeeds at once with an
 * installed local record and then checks the remote side for a background download. Remote-first
 * queries both sides together and downloads in the foreground only when no usable installed copy
 * exists.
 */
package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.data.repository.notRegisteredModule
import com.ixmeto.offlinemodule.internal.data.repository.unavailableModule
import com.ixmeto.offlinemodule.internal.utilities.confirmInstalled
import com.ixmeto.offlinemodule.internal.utilities.debug
import com.ixmeto.offlinemodule.internal.utilities.download
import com.ixmeto.offlinemodule.internal.utilities.downloadBackground
import com.ixmeto.offlinemodule.internal.utilities.installedRecord
import com.ixmeto.offlinemodule.internal.utilities.isSilenceUpgrade
import com.ixmeto.offlinemodule.internal.utilities.isValid
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * 离线包资源加载器
 */
internal class ModuleLoader(offlineModule: OfflineModule, coroutineScope: CoroutineScope) :
    Loader(offlineModule, coroutineScope) {

    companion object {
        /**
         * Tag passed to every log and debug call in this class.
         */
        const val TAG = "Loader"
    }

    /**
     * 本地优先流程
     */
    private fun localFirstJob() =
        coroutineScope.launch(CoroutineExceptionHandler { _, e ->
            log(TAG, "localFirstJob -> errorHandler: $e")
            // Cancellation is not reported as a load failure; every other uncaught exception ends
            // in a LoadFailed with the exception message.
            if (e !is CancellationException) {
                // notifyFailed is called from a fresh coroutine on the shared scope, because the
                // handler callback itself cannot suspend.
                coroutineScope.launch {
                    notifyFailed(FailedReason.LoadFailed().apply {
                        message = "加载异常: ${e.message}"
                    })
                }
            }
        } + Dispatchers.IO) {
            log(TAG, "localFirstJob -> start")
            // Progress is staged with random values in fixed bands: 1–5, then 5–20, then 24–36,
            // then the download maps into a band starting at 40–50.
            notifyProgress((1..5).random(), "初始化...")
            val localModuleInfo = async(Dispatchers.IO) {
                // The boolean selects the source as used throughout this class: true reads the
                // local record, false the remote one.
                OfflineModuleRepository.getModuleInfo(offlineModule, true)
            }
            notifyProgress((5..20).random(), "资源检测中...")
            val localRecord = localModuleInfo.await()
            log(TAG, "localFirstJob -> localModuleInfo=$localRecord")
            notifyProgress((24..36).random(), "资源检测中...")
            // A local record counts only if confirmInstalled agrees; otherwise the package must
            // come from the remote side before any success is reported.
            if (localRecord == null || !localRecord.confirmInstalled()) {
                // 本地没有
                val remoteModuleInfo = async(Dispatchers.IO) {
                    OfflineModuleRepository.getModuleInfo(offlineModule, false)
                }
                val remoteRecord = remoteModuleInfo.await()
                debug(TAG, "localFirstJob -> remoteModuleInfo=$remoteRecord")
                // A null result means the remote query itself gave nothing, so the message asks
                // the user to check the network; the two sentinel records are matched by equality.
                when {
                    remoteRecord == null -> {
                        notifyFailed(FailedReason.LoadFailed().apply {
                            message = "获取[moduleId=${offlineModule.moduleId}]离线包资源失败，请检查网络后重试"
                        })
                    }
                    remoteRecord == notRegisteredModule -> {
                        notifyFailed(FailedReason.NotRegistered().apply {
                            message = "离线包[moduleId=${offlineModule.moduleId}]尚未在平台注册"
                        })
                    }
                    // After reporting the failure, all stored data for this moduleId is deleted.
                    remoteRecord == unavailableModule -> {
                        notifyFailed(FailedReason.Unavailable().apply {
                            message = "未配置[moduleId=${offlineModule.moduleId}]离线包"
                        })
                        log(TAG, "[WARNING] unavailableModule, delete all ${offlineModule.moduleId} data")
                        // 删除该离线包
                        OfflineModuleRepository.deleteModule(offlineModule.moduleId)
                    }
                    else -> {
                        // The download runs on the shared scope; the task is then watched for
                        // progress, joined, and read for isSucceed and failedReason.
                        val task = remoteRecord.download(coroutineScope)
                        val base = (40..50).random()
                        val progressJob = coroutineScope.launch {
                            task.progress().cancellable().onEach {
                                // Maps a download percent of 0 to base and 100 to 100, e.g. base
                                // 45 and percent 50 gives 50*55/100+45 = 72.5, reported as 72.
                                notifyProgress((it.percent() * (100 - base) / 100 + base).toInt(),
                                    "资源下载中")
                            }.collect()
                        }
                        task.join()
                        // The collector is cancelled once the task has finished so it does not
                        // keep running past this load step.
                        progressJob.cancel()
                        val installedRecord = remoteRecord.installedRecord()
                        // Success needs both a successful task and an installed record readable
                        // afterwards; either one missing reports LoadFailed.
                        if (task.isSucceed && installedRecord != null) {
                            notifySucceed(installedRecord)
                        } else {
                            notifyFailed(FailedReason.LoadFailed().apply {
                                // Falls back to a generic network message when the task gives no
                                // reason.
                                message = task.failedReason
                                    ?: "资源文件下载失败，请检查网络后重试"
                            })
                        }
                    }
                }
            } else {
                // 本地有离线包资源
                debug(TAG, "localFirstJob -> success! load from local")
                // The caller gets the local copy right away. The remote lookup below only
                // schedules a background download when the remote record is valid and not yet
                // installed.
                notifySucceed(localRecord)
                // 后台静默下载远程离线包
                val remoteModuleInfo = OfflineModuleRepository.getModuleInfo(offlineModule, false)
                debug(TAG, "localFirstJob -> queryBackground remoteModuleInfo=$remoteModuleInfo")
                // isValid is called on the nullable record, so the non-null assertion below relies
                // on it rejecting null.
                if (remoteModuleInfo.isValid()) {
                    if (remoteModuleInfo!!.installedRecord() == null) {
                        debug(TAG, "localFirstJob -> downloadBackground remoteModuleInfo=$remoteModuleInfo")
                        remoteModuleInfo.downloadBackground()
                    }
                }
            }
        }

    /**
     * 远程优先流程
     */
    private fun remoteFirstJob() =
        coroutineScope.launch(CoroutineExceptionHandler { _, e ->
            log(TAG, "loadJob -> errorHandler: $e")
            if (e !is CancellationException) {
                coroutineScope.launch {
                    notifyFailed(FailedReason.LoadFailed().apply {
                        message = "加载异常: ${e.message}"
                    })
                }
            }
        } + Dispatchers.IO) {
            log(TAG, "remoteFirstJob -> start")
            notifyProgress((1..5).random(), "初始化...")
            // Remote and local queries run concurrently; both are awaited before any branch is
            // chosen.
            val remoteModuleInfo = async(Dispatchers.IO) {
                OfflineModuleRepository.getModuleInfo(offlineModule, false)
            }
            val localModuleInfo = async(Dispatchers.IO) {
                OfflineModuleRepository.getModuleInfo(offlineModule, true)
            }
            notifyProgress((5..20).random(), "资源检测中...")
            val remoteRecord = remoteModuleInfo.await()
            val localRecord = localModuleInfo.await()
            log(TAG, "remoteFirstJob -> localModuleInfo=$localRecord, remoteModuleInfo=$remoteRecord")
            notifyProgress((24..36).random(), "资源检测中...")
            // Sentinel records are checked before null, so only a genuinely missing remote result
            // falls back to the local copy.
            when {
                remoteRecord == notRegisteredModule -> {
                    notifyFailed(FailedReason.NotRegistered().apply {
                        message = "离线包[moduleId=${offlineModule.moduleId}]尚未在平台注册"
                    })
                }
                remoteRecord == unavailableModule -> {
                    notifyFailed(FailedReason.Unavailable().apply {
                        message = "未配置[moduleId=${offlineModule.moduleId}]离线包"
                    })
                    log(TAG, "[WARNING] unavailableModule, delete all ${offlineModule.moduleId} data")
                    // 删除该离线包
                    OfflineModuleRepository.deleteModule(offlineModule.moduleId)
                }
                // With no remote answer, an installed local record is still accepted; otherwise
                // the load fails with the network message.
                remoteRecord == null -> {
                    // 判断下本地是否有资源
                    if (localRecord != null && localRecord.confirmInstalled()) {
                        debug(TAG, "remoteFirstJob -> success! load from local")
                        notifySucceed(localRecord)
                    } else {
                        debug(TAG, "remoteFirstJob -> failed! local and remote not found")
                        notifyFailed(FailedReason.LoadFailed().apply {
                            message = "获取[moduleId=${offlineModule.moduleId}]离线包资源失败，请检查网络后重试"
                        })
                    }

                }
                else -> {
                    // 判断本地是否存在
                    val installedRecord = remoteRecord.installedRecord()
                    // 远端已存在，直接加载
                    if (installedRecord != null) {
                        // The remote version is already installed locally, so no download is
                        // needed.
                        log(TAG, "remoteFirstJob -> success! remote already installed")
                        notifySucceed(installedRecord)
                    } else {
                        // 判断是否支持无感升级, 且本地有资源
                        if (remoteRecord.isSilenceUpgrade && localRecord != null
                            && localRecord.confirmInstalled()
                        ) {
                            // 后台开始下载远程离线包
                            log(TAG, "remoteFirstJob -> success! silence upgrade, use local and download remote")
                            // Silent upgrade: the remote version downloads in the background while
                            // the installed local copy is returned now. Once that download is
                            // installed, a later remote-first load finds it through
                            // installedRecord.
                            remoteRecord.downloadBackground()
                            notifySucceed(localRecord)
                        } else {
                            // 下载更新
                            val task = remoteRecord.download(coroutineScope)
                            // Same progress mapping as the local-first download: base..100 across
                            // the download percent.
                            val base = (40..50).random()
                            val progressJob = coroutineScope.launch {
                                task.progress().cancellable().onEach {
                                    notifyProgress((it.percent() * (100 - base) / 100 + base).toInt(),
                                        "资源下载中")
                                }.collect()
                            }
                            task.join()
                            progressJob.cancel()
                            val record = remoteRecord.installedRecord()
                            // Both conditions are needed, as in the local-first download path.
                            if (task.isSucceed && record != null) {
                                notifySucceed(record)
                            } else {
                                notifyFailed(FailedReason.LoadFailed().apply {
                                    message = task.failedReason
                                        ?: "资源文件下载失败，请检查网络后重试"
                                })
                            }
                        }
                    }
                }
            }
        }

    /**
     * 执行加载
     */
    override fun load(loadMode: LoadMode) {
        debug(TAG, "load -> begin $loadMode")
        // A second call while a job is still running is ignored rather than restarting it.
        if (loaderJob?.isActive == true) {
            debug(TAG, "load -> already active")
            return  // 有任务在执行
        }
        // Reached only when no job is active, so this clears a finished or not-yet-started job
        // before the reference is replaced.
        loaderJob?.cancel()
        // Any mode other than LOCAL_FIRST runs the remote-first flow.
        loaderJob = if (loadMode == LoadMode.LOCAL_FIRST) {
            localFirstJob()
        } else {
            remoteFirstJob()
        }
        debug(TAG, "load -> end")
    }
}
