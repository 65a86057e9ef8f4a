/*
 * Decides whether a downloaded offline package may take effect yet, and deletes packages in the
 * active area whose expiry time has passed. parseManifest checks the manifest's effective time
 * against the current time. Depending on the prompt style, it either returns a deferred action
 * that passes the package file to the caller's callback (also posting a page refresh for forced
 * updates), or posts a prompt event on the LiveDataBus straight away. clearResFromActive reads
 * each active package's manifest, queues deletion of the expired ones and runs the deletions after
 * the scan. All times use the "yyyy.MM.dd HH:mm" pattern in the device's default time zone.
 */
package com.talderex.lib_offline_res_match.core.util

import android.text.TextUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.talderex.lib_offline_res_match.bean.Manifest
import com.talderex.lib_offline_res_match.bean.PromptBean
import com.talderex.lib_offline_res_match.bean.RefreshBean
import com.talderex.lib_offline_res_match.bean.UpdateStrategy
import com.talderex.lib_offline_res_match.consts.PromptStyle
import com.talderex.lib_offline_res_match.core.MatchLogPrintHelper
import com.talderex.lib_offline_res_match.core.controller.ResMatchController
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

object ResManifestUtil {

    // SimpleDateFormat is not thread-safe and parseManifest runs on each package's download
    // thread, so each use gets its own formatter.
    private val sdf
        get() = SimpleDateFormat(FORMAT_STR, Locale.ENGLISH)

    /**
     * Unlike sdf, this formatter is created once on first access and then shared by every caller.
     */
    val sdf2 by lazy {
        SimpleDateFormat(FORMAT_STR2, Locale.ENGLISH)
    }

    /**
     *
     * 判定一个temp中的离线包是否生效
     *
     * 1. 是否达到生效时间
     * 2. 对于弹窗提示,需要在合适的地方通知弹窗
     * 3. 对于强制更新，需要通知页面刷新
     *
     * @param manifest 离线包的配置文件
     * @param file temp中的离线包文件
     * @param callback 回调
     */
    fun parseManifest(
        manifest: Manifest?,
        file: File,
        resMd5: String,
        projectName: String,
        callback: (File) -> Unit
    ): () -> Unit {
        TalderexLogUtil.logStartUpEvent("$projectName manifest解析流程开始")
        // A missing manifest yields an action that only logs, so the callback never runs for this
        // package.
        manifest ?: return {
            TalderexLogUtil.logStartUpEvent("manifest是空")
        }

        // Without an update strategy there is no prompt style to act on, so this also returns a
        // logging-only action.
        val updateStrategy = manifest.updateStrategy ?: return {
            TalderexLogUtil.logStartUpEvent("manifest.updateStrategy 是空")
        }

        // 生效时间str
        var effectiveDateStr = manifest.effectiveDate
        if (TextUtils.isEmpty(manifest.effectiveDate)) {
            TalderexLogUtil.logStartUpEvent("生效时间为空，默认设置生效时间为1970.1.1 1:00,表示立即生效")
            // The fallback time always lies in the past, so a manifest with no effective date
            // takes effect at once.
            effectiveDateStr = "1970.1.1 1:00"
        } else {
            TalderexLogUtil.logStartUpEvent("effectiveDateStr:${effectiveDateStr}")
        }

        // A non-empty string that does not match FORMAT_STR makes parse throw, and nothing in this
        // method catches it.
        val effectiveDate = sdf.parse(effectiveDateStr)
        val calendar = Calendar.getInstance()
        calendar.time = effectiveDate

        val calendarCurrent = Calendar.getInstance()
        val curDateStr = sdf.format(calendarCurrent.time)
        val effectiveDateStr2 = sdf.format(calendar.time)
        TalderexLogUtil.logStartUpEvent("当前时间:${curDateStr} <->目标时间 $effectiveDateStr2")

        // 判定当前时间，如果在生效时间之前，直接返回，不进行提示处理
        if (calendarCurrent.before(calendar)) {
            // Returning here also skips the preload downloads below. If the current time equals
            // the effective time, before() is false and the package proceeds.
            return {
                TalderexLogUtil.logStartUpEvent("判定当前时间在生效时间之前，不准生效")
            }
        } else {
            // 进入下面的后续逻辑

            // 获取提示方式
            val promptStyle = updateStrategy.promptStyle

            // The style is matched against the enum's value, so any value that matches none of the
            // three styles falls through to the last branch.
            if (promptStyle == PromptStyle.SILENCE.value) {
                // 静默
                return {
                    // The callback does not run now; it runs only when the caller invokes the
                    // returned action, so the caller chooses when the file is moved.
                    TalderexLogUtil.logStartUpEvent("生效策略为：静默更新，直接转移即可，但是不刷新页面")
                    callback.invoke(file)
                    TalderexLogUtil.logStartUpEvent("判定当前时间在生效时间之后，准予生效，现在拷贝到生效区")
                }
            } else if (promptStyle == PromptStyle.FORCE.value) {
                // 强制更新
                return {
                    // The file is handed to the callback before the refresh is posted, so the
                    // reload is requested only after the callback has returned.
                    TalderexLogUtil.logStartUpEvent("生效策略为：强制更新，直接转移即可,然后刷新页面")
                    callback.invoke(file)

                    MatchLogPrintHelper.d("LiveDataBusTag", "强制更新包发消息- ${manifest.entryURL}")
                    // 发送通知，进行页面刷新操作
                    LiveDataBus.get().getDefaultChannel(LiveDataConst.WEB_FRAGMENT_LOADING_TOGGLE)
                        .postValue(
                            RefreshBean(false, manifest.entryURL, "")
                        )
                    TalderexLogUtil.logStartUpEvent("判定当前时间在生效时间之后，准予生效，现在拷贝到生效区")
                }
            } else if(promptStyle == PromptStyle.POP.value){
                // 弹窗提示，创建bean，发给相应的页面
                TalderexLogUtil.logStartUpEvent("生效策略为：弹窗提示,进入相应页面之后将会弹窗")

                // Unlike the other two styles, the prompt is posted now, during parsing, and the
                // callback is never invoked in this branch.
                postValue(resMd5, projectName, manifest.entryURL, updateStrategy)
            }else {
                // Unknown styles neither move the file nor post anything, but they still go on to
                // the preload step.
                TalderexLogUtil.logStartUpEvent("promptStyle为其他异常值")
            }

            // 如果manifest配置了新静态资源，直接让offlineResMatch进行缓存
            manifest.preLoadResources?.also {
                // This step is reached only for POP and unknown styles, because SILENCE and FORCE
                // have already returned. The downloads start immediately and are not deferred.
                TalderexLogUtil.logStartUpEvent("检测到预加载资源list，开始缓存")
                it.forEach { remoteUrl ->
                    ResMatchController.downloadOnlineRes(remoteUrl)
                }
            }

            // The caller still receives an action to invoke, but it does nothing.
            return {}
        }
    }

    private fun postValue(
        resMd5: String,
        projectName: String,
        entryURL: String,
        updateStrategy: UpdateStrategy
    ) {
        // Bundles the package's md5, its entry URL and the strategy's interval and message with
        // the project name, so that the receiving page can decide when to show the prompt.
        LiveDataBus.get().getDefaultChannel(LiveDataConst.RES_UPDATE_PROMPT)
            .postValue(
                PromptBean(
                    resMd5,
                    entryURL,
                    updateStrategy.promptInterval,
                    updateStrategy.promptMessage,
                    projectName
                )
            )
    }

    /**
     * 删除已经过期的离线包
     */
    fun clearResFromActive() {
        // 开始前去删除已经过期的离线包

        val delFileList = mutableListOf<() -> Unit>()

        TalderexLogUtil.logStartUpEvent("预处理2开始，清除acive区内的过期离线包")
        // Each direct subdirectory of this path is treated as one active package, and its manifest
        // is located by the subdirectory's name.
        val activeResDirPath = OfflinePkgSaveSpUtil.activeDir
        val activeResDir = File(activeResDirPath)

        // listFiles returns null when the directory is missing or unreadable, in which case
        // nothing is deleted. Plain files in the directory are ignored.
        activeResDir.listFiles()?.forEach {
            TalderexLogUtil.logStartUpEvent("$it")
            if (it.isDirectory) {
                val fileName = it.name
                val manifestJsonFile =
                    File(OfflinePkgSaveSpUtil.getActiveManifestJsonFilePath(fileName))

                if (manifestJsonFile.exists() && manifestJsonFile.isFile) {
                    // 获取真实manifest
                    val manifestJson = FileIOUtils.readFile2String(manifestJsonFile)
                    // Unreadable JSON becomes null, and a package whose manifest cannot be read is
                    // kept rather than deleted.
                    val tempManifest =
                        try {
                            GsonUtils.fromJson(
                                manifestJson,
                                Manifest::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }

                    if (tempManifest == null) {
                        TalderexLogUtil.logStartUpEvent("${manifestJsonFile}，转化对象失败，认为文件不存在")
                    } else {
                        if (tempManifest.expireDate.isEmpty()) {
                            TalderexLogUtil.logStartUpEvent("过期时间为空，认为永不过期")
                        } else {
                            // 过期时间
                            val expireStr = tempManifest.expireDate
                            val effectiveDate = try {
                                sdf.parse(expireStr)
                            } catch (e: ParseException) {
                                TalderexLogUtil.logStartUpEvent("过期时间${expireStr}格式不对，不处理")
                                // A malformed expiry string skips only this package; the loop
                                // continues with the next entry.
                                return@forEach
                            }
                            val calendar = Calendar.getInstance()
                            calendar.time = effectiveDate

                            // If the expiry is one minute before now, after() is true and the
                            // package is queued for deletion. If the expiry equals the current
                            // time, after() is false and the package is kept.
                            val calendarCurrent = Calendar.getInstance()
                            val cur = sdf.format(calendarCurrent.time)
                            val dest = sdf.format(calendar.time)
                            TalderexLogUtil.logStartUpEvent("当前时间:${cur} 目标时间${dest}")
                            // 判定当前时间，如果在失效时间之前，不用处理
                            if (calendarCurrent.after(calendar)) {
                                // 在过期时间之后，需要删除，先缓存到list，最后一起删
                                TalderexLogUtil.logStartUpEvent("离线包已过期，准备删除 $it")
                                // Each queued action captures its own directory. All the deletions
                                // run only after every entry has been checked.
                                delFileList.add {
                                    val result = FileUtils.delete(it)
                                    TalderexLogUtil.logStartUpEvent("判定当前时间在过期时间之后，要删除离线包${it}，删除${if (result) "成功" else "失败"}")
                                }
                            } else {
                                // 没到过期，不删
                                TalderexLogUtil.logStartUpEvent("离线包未过期，不必处理")
                            }
                        }
                    }
                }
            }
        }

        delFileList.forEach {
            it.invoke()
        }
    }

    /**
     * 获取temp中的manifest对象
     *
     * 如果为空,返回空
     */
    fun obtainTempManifestObj(projectName: String): Manifest? {
        val manifestJsonFile =
            File(OfflinePkgSaveSpUtil.getTempManifestJsonFilePath(projectName))

        // If the path is missing or points to a directory, the method falls through to return
        // null.
        if (manifestJsonFile.exists() && manifestJsonFile.isFile) {
            // 获取真实manifest
            val manifestJson = FileIOUtils.readFile2String(manifestJsonFile)

            return try {
                GsonUtils.fromJson(
                    manifestJson,
                    Manifest::class.java
                )
            } catch (e: Exception) {
                // Malformed JSON is reported as null, just as a missing file is, so callers cannot
                // tell the two cases apart.
                null
            }
        }

        return null
    }

    /**
     * Minute precision with a 24-hour clock. Effective and expiry strings must follow this
     * pattern.
     */
    private const val FORMAT_STR = "yyyy.MM.dd HH:mm"

    /**
     * A date-only pattern, used only through sdf2.
     */
    private const val FORMAT_STR2 = "yyyy.MM.dd"
}
