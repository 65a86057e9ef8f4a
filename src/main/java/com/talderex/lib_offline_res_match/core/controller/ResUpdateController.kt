/*
 * Keeps the app's offline resource packages in step with the server. A request is throttled, and
 * then the server's package list for this app's package name and version is fetched. That list is
 * compared with the locally active packages by projectName and fileMd5, and local packages the
 * server no longer lists are deleted. A handler chain then runs for each package still to fetch.
 * Each chain reports back through tryNext, which counts finished packages per batch and calls the
 * caller's callback once all are done. lastTime and batches are shared state, and
 * initAppPackageNameFunc should be called before any update so the package name is known.
 */
package com.talderex.lib_offline_res_match.core.controller

import android.text.TextUtils

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.talderex.lib_offline_res_match.base.HttpCallback
import com.talderex.lib_offline_res_match.bean.JsonRootBean
import com.talderex.lib_offline_res_match.bean.OfflinePackages
import com.talderex.lib_offline_res_match.core.handler.MetaJsonWriteHandler
import com.talderex.lib_offline_res_match.core.handler.ResDownloadHandler
import com.talderex.lib_offline_res_match.core.handler.ResHandler
import com.talderex.lib_offline_res_match.core.handler.ResMd5CheckHandler
import com.talderex.lib_offline_res_match.core.handler.ResStructureCheckHandler
import com.talderex.lib_offline_res_match.core.handler.ResUnzipHandler
import com.talderex.lib_offline_res_match.core.handler.TempTransHandler
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.OfflineUpdateHttpUtil
import com.talderex.lib_offline_res_match.core.util.TalderexLogUtil
import com.talderex.lib_offline_res_match.core.util.UpdateTrigger
import com.talderex.lib_offline_res_match.util.ThreadPool

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService

object ResUpdateController{

    /**
     * Runs startDownload for requestNetRes on one thread, so throttled requests queue one after
     * another; the HTTP call itself moves on to ThreadPool.
     */
    private var threadPool: ExecutorService = ThreadUtils.getSinglePool()

    /**
     * Time in milliseconds of the last request that passed the throttle; 0 lets the next request
     * through at once.
     */
    private var lastTime = 0L

    fun log(logContent: String) {
        TalderexLogUtil.logResUpdateEvent(logContent)
    }

    fun requestNetRes(pkgUpdateFinishCallFlutter : ((res: Boolean, tip: String)-> Unit)? = null) {
        val elapsed = System.currentTimeMillis() - lastTime
        // Example: if minDuration were 60000 and the last request was 20000 ms ago, the callback
        // gets false with 40000 remaining.
        if (System.currentTimeMillis() - lastTime < UpdateTrigger.minDuration) {
            pkgUpdateFinishCallFlutter?.invoke(false, "开始请求网络离线包....发送间隔太短，不去请求 剩余${UpdateTrigger.minDuration - elapsed}")
            return
        }
        // Set before the request runs, so a second call inside the window is rejected even while
        // the first is still in flight.
        lastTime = System.currentTimeMillis()
        log("开始请求网络离线包....requestOfflinePackage")
        //顺便刷新包名信息
        threadPool.execute {
            startDownload(pkgUpdateFinishCallFlutter)
        }
    }

    //Flutter主动调用的原生刷新离线资源
    fun requestNetResViaFlutter(pkgUpdateFinishCallFlutter: ((res: Boolean, tip: String)-> Unit)) {
        // Runs on the caller's thread, with no throttle check and no update of lastTime.
        startDownload(pkgUpdateFinishCallFlutter)
    }

    /**
     * Stays null until initAppPackageNameFunc is called.
     */
    private var appPackageNameFunc : (() -> String) ? = null
    fun initAppPackageNameFunc( func : () -> String ) {
        this.appPackageNameFunc = func
    }

    /**
     * 主要的处理流程
     */
    private fun startDownload(actionWhenUpdateFinished: ((res: Boolean, tip: String) -> Unit)? = null) {
        // Handed to this run's batch, so a later run answers its own caller and not this one's.

        val packageName = appPackageNameFunc?.invoke()
            ?.apply {
                // Each name the supplier returns is cached in SPUtils under "appPackageNameFunc".
                // When no supplier is set, the cached name is used, or "" if nothing was ever
                // cached.
                SPUtils.getInstance().put("appPackageNameFunc", this)
            }
            ?: SPUtils.getInstance().getString("appPackageNameFunc", "")
        log("当前app包名是：${packageName}")


        // If getInstance returns null, the safe call skips the request and the callback is never
        // invoked.
        ThreadPool.getInstance()?.execute {
            OfflineUpdateHttpUtil.downloadOfflinePackageByPost2(
                packageName ?: "",
                AppUtils.getAppVersionName(),
                object : HttpCallback<JsonRootBean?> {
                    override fun onSuccess(result: JsonRootBean?) {
                        log("请求成功，结果为：HttpCallbackTag:${GsonUtils.toJson(result)}")
                        // A null result or an empty package list ends the flow with a false
                        // answer; an empty list removes no local package.
                        if (result == null) {
                            log("result是空，流程终止")
                            actionWhenUpdateFinished?.invoke(false, "result是空，流程终止")
                            return
                        }
                        // Any code other than 200 is reported as a failure, even when data is
                        // present.
                        if (result.code == 200) {
                            val netPackages = result.data ?: emptyList()
                            if (netPackages.isEmpty()) {
                                log("netPackages 是空，流程终止")
                                actionWhenUpdateFinished?.invoke(false, "netPackages 是空，流程终止")
                                return
                            }
                            //进行数据比较
                            val list =
                                compareData(StartUpEventController.readActiveDir(), netPackages)

                            log("得出需要下载的文件数量为:${list.size}")
                            // By this point compareData has already deleted the local directories
                            // of packages the server dropped, before any download begins.
                            downloadParallel(list, actionWhenUpdateFinished)
                        } else {
                            log("服务器返回异常")
                            actionWhenUpdateFinished?.invoke(false, "服务器返回异常")
                        }
                    }

                    override fun onFailure(e: Exception) {
                        log("请求失败 $e")
                        // Clearing the timestamp means a failed request does not block the next
                        // requestNetRes through the throttle.
                        lastTime = 0
                        actionWhenUpdateFinished?.invoke(false, "请求失败 $e")
                    }

                })
        }
    }

    /**
     * 接口数据和本地数据比较。如果本地有且fileMd5相同，则不用下载；如果服务器没有，本地有，则要移除本地的
     * @return 下载列表
     */
    private fun compareData(local: List<OfflinePackages>,
        newOne: List<OfflinePackages>
    ): MutableList<OfflinePackages> {
        // Example: local {A md5 1, B md5 2} and server {A md5 1, C md5 3}. A is skipped because
        // its md5 matches, C is added as new, and B's directory is deleted.
        val downloadList = mutableListOf<OfflinePackages>()
        // Returning early here also skips the deletion of local packages.
        if (newOne.isEmpty()) return downloadList
        //先作比较数据的版本
        for (item in newOne) {
            local.forEach {
                val projectName = item.manifest.projectName
                if (projectName == it.manifest.projectName) {
                    log("找到了$projectName 相同名字的包," +
                                "现在对比版本号 - 老的version=${it?.manifest?.version}" +
                                "-> 新的versiob=${item?.manifest?.version} " +
                                "老的fileMd5=${it.fileMd5}" +
                                "-> 新的fileMd5=${item.fileMd5}"
                    )
                    // Only fileMd5 decides whether a package needs an update; the version number
                    // is logged but never compared.
                    if (item.fileMd5 != it.fileMd5) {
                        log("$projectName 模块需要更新离线资源")
                        downloadList.add(item)
                    }
                }
            }
        }
        //找出线上存在，但是本地没有这个包的情况，也要下载
        val listEq = getDiffList(newOne, local)
        log("找出线上有，但是本地没有的差异资源，也要下载,数量为:${listEq.size},这些包将会被默认成为强更离线包")

        //找出本地有，但是线上没有的情况
        val listDiffLocal = getDiffList(local, newOne)
        log("找出本地有，但是线上没有的差异资源,数量为:${listDiffLocal.size}" +
                    " 本地文件都要删除记录")

        listDiffLocal.forEach {
            // The path is activeDir plus "/" plus projectName. A failed delete is only logged and
            // does not stop the update.
            val delete = FileUtils.delete(OfflinePkgSaveSpUtil.activeDir + "/" + it.manifest.projectName)
            log("执行移除的结果${it.manifest.projectName}" +
                    " 是 ${if (delete) "成功" else "失败"}")
        }

        // Changed packages come first in the result, followed by packages that are new to this
        // device.
        downloadList.addAll(listEq)
        downloadList.forEach {
            log("经过对比得出，总共需要下载的文件为:${it.downloadPath}")
        }
        return downloadList
    }

    /**
     * 求差集：list中按projectName去掉list2里也有的包
     */
    private fun  getDiffList(  list :List<OfflinePackages>,
                               list2:List<OfflinePackages>):MutableList<OfflinePackages>{
        // The result is a copy, so neither input list is changed. Removing through the iterator
        // avoids a ConcurrentModificationException. Example: list [A, B, C] and list2 [B] give [A,
        // C].
        val listEq = mutableListOf<OfflinePackages>()
        listEq.addAll(list)
        val it = listEq.iterator()
        while (it.hasNext()) {
            val next: OfflinePackages = it.next()
            var remove = false
            for (packages in list2) {
                // Stops at the first name match, so duplicate names in list2 do not matter.
                remove = next.manifest.projectName == packages.manifest.projectName
                if (remove) {
                    break
                }
            }
            if (remove) it.remove()
        }
        return listEq
    }

    /**
     * 根据需要更新的列表开启多任务下载
     */
    private fun downloadParallel(list: List<OfflinePackages>, actionWhenUpdateFinished: ((res: Boolean, tip: String) -> Unit)?) {
        // Each batch counts its own packages and answers its own caller, so a batch started while
        // chains from an earlier one are still calling tryNext leaves that one's count alone.
        // An empty download list still reports success, so the caller hears that everything is
        // current.
        if (list.isEmpty()){
            log("需要下载的文件数量是0")
            actionWhenUpdateFinished?.invoke(true, "需要下载的文件个数是0,所有文件都是最新")
            return
        }
        //清空本地包的缓存
        ResMatchController.cleanLazyMap()
        val batch = Batch(list.size, actionWhenUpdateFinished)

        for (item in list) {
            // The package is registered before its chain starts, so a chain that finishes
            // synchronously inside proceed still finds its batch in tryNext.
            batches[item] = batch
            // Each package gets its own chain, which runs the handlers in the order listed:
            // download, MD5 check, unzip, structure check, meta write and temp transfer.
            ResHandler.ResHandlerChain(
                listOf(
                    ResDownloadHandler(),
                    ResMd5CheckHandler(),
                    ResUnzipHandler(),
                    ResStructureCheckHandler(), //structure
                    MetaJsonWriteHandler(),
                    TempTransHandler()
                ),
                item
            )
                .proceed()
        }
    }

    /** One update's packages: how many, how many are done, and whom to tell at the end. */
    private class Batch(val totalTaskSize: Int, val actionWhenUpdateFinished: ((res: Boolean, tip: String) -> Unit)?) {
        /**
         * Read and written only inside tryNext while the batch's lock is held.
         */
        var currentTaskSize = 0
    }

    /** The batch of each package in progress (packages compare by identity). */
    private val batches = ConcurrentHashMap<OfflinePackages, Batch>()

    fun tryNext(offlinePackages: OfflinePackages, isSuccess: Boolean) {
        // Removing the entry means a second report for the same package, or a report for an
        // unregistered one, returns without counting.
        val batch = batches.remove(offlinePackages) ?: return
        // Runs once per finished package from the handler chains, which may call back from several
        // threads, so the batch's counter and the comparison share its lock. The finish callback
        // fires only when the count reaches totalTaskSize exactly: with 3 packages, the third call
        // to tryNext reports "更新结束" whatever each isSuccess was.
        synchronized(batch) {
            batch.currentTaskSize += 1
            log("当前包处理完毕：${offlinePackages.manifest.projectName} 处理结果为:$isSuccess totalTaskSize:${batch.totalTaskSize}" +
                        "  currentTaskSize = ${batch.currentTaskSize}")
            if (batch.currentTaskSize == batch.totalTaskSize) {
                log("并行下载流程完毕，可以进行跳转")
                batch.actionWhenUpdateFinished?.invoke(true, "更新结束")
            } else {
                log("尚且存在其他包的处理流程没有走完，还需等待")
            }
        }
    }

    /**
     * Builds one text entry per active local package, for display.
     */
    fun showOfflinePackageBean(): List<String> {
        val list = mutableListOf<String>()
        StartUpEventController.readActiveDir().forEach {
            val index = try {
                // Takes the text between the last "_" and the last ".zip" of downloadPath, so
                // "pkg_12.zip" gives "12". If ".zip" is missing, the end index is -1, the call
                // throws, and the catch leaves "". If there is no "_", the start index is 0.
                it.downloadPath.subSequence(it.downloadPath.lastIndexOf("_") + 1, it.downloadPath.lastIndexOf(".zip"))
            } catch (e: Exception) {
                ""
            }
            val sb = StringBuilder().apply {
                // Each entry starts with "projectName||version||index". The manifest.json and
                // manifest_env.json contents follow only when they are non-empty.
                append("${it.manifest.projectName}||${it.manifest.version}||$index")
                if (!TextUtils.isEmpty(it.manifestJsonContent)) {
                    append("\n\n manifest.json \n")
                    append(it.manifestJsonContent)
                }
                if (!TextUtils.isEmpty(it.manifestEnvJsonContent)) {
                    append("\n\n manifest_env.json \n")
                    append(it.manifestEnvJsonContent)
                }
            }.toString()
            list.add(sb)
        }
        return list
    }
}
