/*
 * Moves per-project folders from the temp area into the active area. transTempOfflineIntoActive
 * walks every child of the temp directory, and transTempOfflineIntoActiveOneByOne checks each one.
 * That check needs a meta json that parses and, if a manifest json is present, passes it through
 * ResManifestUtil.parseManifest. tempFileAction then deletes the active copy, copies the temp
 * folder in, regenerates HTML through StartUpEventController and deletes the temp folder. If a
 * step fails, the temp folder is kept so a later run can retry.
 */
package com.talderex.lib_offline_res_match.core.util

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.talderex.lib_offline_res_match.bean.Manifest
import com.talderex.lib_offline_res_match.bean.OfflinePackages
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.controller.StartUpEventController
import java.io.File

object TempActiveOperatorUtil {

    /**
     * Works from entity's project name rather than from a passed folder, and checks only that the
     * temp root exists. The active copy is deleted first, and the temp copy is removed only after
     * a successful copy and createTempHtmlFiles; a failure leaves the temp copy in place.
     */
    fun copyTempFileIntoActiveArea(entity: OfflinePackages) {
        val tempPath = OfflinePkgSaveSpUtil.tempDir
        val tempFile = File(tempPath)
        ResUpdateController.log("开始转移temp区域到 active区域")
        if (tempFile.exists() && tempFile.isDirectory) {
            val copyFrom = "$tempPath/${entity.manifest.projectName}"
            val copyTo = "${OfflinePkgSaveSpUtil.activeDir}/${entity.manifest.projectName}"
            val deleteA = FileUtils.delete(copyTo)
            ResUpdateController.log("尝试删除生效区的 $copyTo")
            if (deleteA) {
                ResUpdateController.log("开始拷贝$copyFrom 到 $copyTo")
                if (FileUtils.copy(File(copyFrom), File(copyTo))) {
                    ResUpdateController.log("拷贝成功");
                    StartUpEventController.createTempHtmlFiles()
                    FileUtils.delete(copyFrom)
                } else {
                    ResUpdateController.log("copyTempFileInto ${copyFrom}->$copyTo -> 拷贝失败")
                }
            } else {
                ResUpdateController.log("copyTempFileInto $copyTo -> 删除失败")
            }
        }
    }

    /*
     temp 目录下存在 meta json 时：
     1 删除 active 区的同名文件夹
     2 将 temp 文件夹拷贝到该地址下
     3 删除 temp 文件夹
     */
    fun tempFileAction(file: File) {
        // All paths are built from file.name, so file is taken to be a child of the temp area
        // named after its project. Nothing moves unless that project's temp meta json exists as a
        // file.
        val activeMetaJsonFilePath = OfflinePkgSaveSpUtil.getActiveMetaJsonFilePath(file.name)
        val activeMetaJsonFile = File(activeMetaJsonFilePath)
        val tempMetaJsonFilePath = OfflinePkgSaveSpUtil.getTempMetaJsonFilePath(file.name)
        val tempMetaJsonFile = File(tempMetaJsonFilePath)

        if (tempMetaJsonFile.exists() && tempMetaJsonFile.isFile) {
            // 1 删除 active 区的文件夹
            val deleteResult =
                FileUtils.delete("${OfflinePkgSaveSpUtil.activeDir}/${file.name}")
            TalderexLogUtil.logStartUpEvent("删除${OfflinePkgSaveSpUtil.activeDir}/${file.name} 的结果是 ：${if (deleteResult) "成功" else "失败"}")
            // If deleting the active folder fails, this stops with both copies untouched, so
            // nothing is copied over the old files.
            if (deleteResult) {
                // 2 全目录复制到指定目录下
                val folder =
                    File("${OfflinePkgSaveSpUtil.activeDir}/${file.name}")
                if (!FileUtils.copy(file, folder)) {
                    // temp保留，下次启动再转移
                    TalderexLogUtil.logStartUpEvent("拷贝$file 到 $folder 失败")
                    return
                }
                // HTML generation runs on the new active folder before the temp folder is deleted;
                // a failed temp delete is only logged.
                StartUpEventController.createTempHtmlFilesByOne(folder)
                // 3 删除 temp目录
                val deleteTempFolder = FileUtils.delete(file)
                TalderexLogUtil.logStartUpEvent("删除$file 的结果是 ：${if (deleteTempFolder) "成功" else "失败"}")
            }
        } else {
            TalderexLogUtil.logStartUpEvent("${tempMetaJsonFile} 不是File 或者不存在")
        }
    }

    // 如果合法返回 true，不合法返回 false
    fun transTempOfflineIntoActiveOneByOne(file: File): Boolean {
        // Returns false only when a directory's meta json is missing or cannot be parsed.
        // Non-directories, and any directory whose meta parses, return true whether or not the
        // folder was moved.
        if (file.isDirectory) {
            val tempManifestJsonFilePath =
                OfflinePkgSaveSpUtil.getTempManifestJsonFilePath(file.name)
            val manifestJsonFile = File(tempManifestJsonFilePath)
            TalderexLogUtil.logStartUpEvent("manifestJsonFile:${manifestJsonFile}")
            val tempMetaJsonFilePath = OfflinePkgSaveSpUtil.getTempMetaJsonFilePath(file.name)
            val tempMetaJsonFile = File(tempMetaJsonFilePath)
            if (tempMetaJsonFile.exists() && tempMetaJsonFile.isFile) {
                // The elvis after try/catch turns both a Gson exception and a null result into the
                // same logged false return.
                val offlinePackages: OfflinePackages = try {
                    GsonUtils.fromJson<OfflinePackages?>(
                        FileIOUtils.readFile2String(tempMetaJsonFile),
                        OfflinePackages::class.java
                    )
                } catch (e: Exception) {
                    null
                } ?: run {
                    TalderexLogUtil.logStartUpEvent("${tempMetaJsonFile.absolutePath} 异常,无法解析")
                    return false
                }
                if (manifestJsonFile.exists() && manifestJsonFile.isFile) {
                    // manifest.json 存在
                    val manifestJson = FileIOUtils.readFile2String(manifestJsonFile)
                    val parsedManifestJson: Manifest? = try {
                        GsonUtils.fromJson(
                            manifestJson,
                            Manifest::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                    if (parsedManifestJson != null) {
                        // 不为空 校验manifest
                        ResManifestUtil.parseManifest(
                            parsedManifestJson,
                            file,
                            offlinePackages.fileMd5,
                            offlinePackages.manifest.projectName
                        ) {
                            // 合法处理这个文件夹
                            tempFileAction(
                                file
                            )
                        }()
                    }
                    return true
                } else {
                    // manifest.json 不存在或不是文件，这里直接认为文件是合法的
                    tempFileAction(
                        file
                    )
                    return true
                }
            } else {
                TalderexLogUtil.logStartUpEvent("${tempMetaJsonFile.absolutePath} 异常,文件不存在")
                return false
            }
        } else {
            return true
        }
    }

    fun transTempOfflineIntoActive() {
        TalderexLogUtil.logStartUpEvent("预处理1开始，将temp离线包转移到active区")
        val tempDir = File(OfflinePkgSaveSpUtil.tempDir)
        // listFiles gives null when the temp directory is missing or unreadable, so the loop is
        // skipped. Each child's result is ignored, so one bad folder does not stop the rest.
        tempDir.listFiles()?.forEach { file ->
            // 如果合法 temp -> active 文件执行
            transTempOfflineIntoActiveOneByOne(file)
        }
    }
}
