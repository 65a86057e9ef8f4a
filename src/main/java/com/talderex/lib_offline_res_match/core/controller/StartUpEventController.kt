/*
 * Prepares offline web packages at startup by reconciling the packages bundled in the app's assets
 * for the current environment with those in the active directory, then writing an index_env.html
 * beside each package's index page. init drives the flow: it clears prompt records, moves
 * temporary packages into the active area, cleans that area, and then picks one of four branches
 * based on two checks. One check is whether the active dir holds any package with readable
 * metadata; the other is whether the assets env folder has entries. Each project keeps a meta JSON
 * file in the active area, written from the assets registry JSON and read back for version
 * comparison and by readActiveDir. The callback passed to regOnStartup or init is invoked at the
 * end of each of the four branches.
 */
package com.talderex.lib_offline_res_match.core.controller

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.talderex.lib_offline_res_match.bean.JsonRootBean
import com.talderex.lib_offline_res_match.bean.Manifest
import com.talderex.lib_offline_res_match.bean.OfflinePackages
import com.talderex.lib_offline_res_match.bean.OldOfflinePackages
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.util.HtmlFileRebuildUtil
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.TalderexLogUtil
import com.talderex.lib_offline_res_match.core.util.ResManifestUtil
import com.talderex.lib_offline_res_match.core.util.ResUpdatePromptPopUtil
import com.talderex.lib_offline_res_match.core.util.TempActiveOperatorUtil
import com.talderex.lib_offline_res_match.util.AssetsUtils
import com.talderex.lib_offline_res_match.util.FileMd5Util
import com.talderex.lib_offline_res_match.util.InputStreamReaderUtil
import com.talderex.lib_offline_res_match.util.VersionCompareUtil
import java.io.File
import java.io.FileFilter
import java.io.FileInputStream

object StartUpEventController {
    /**
     * SPUtils key paired with the MD5 of the installed package file, compared in
     * useNewApkInnerPkgsOnce to detect a changed install.
     */
    private const val baseApkKey = "baseApkKey"
    /**
     * Reads the registry at assets/<env>/<registerJsonKey> and returns its data list. A missing
     * file, a parse error or a null data field all yield an empty list, so callers can iterate
     * without null checks.
     */
    private fun readAssetsJson(): List<OfflinePackages> {
        TalderexLogUtil.logStartUpEvent("开始读取对应环境下的离线包json配置")
        val readDataFromInputStream: String
        try {
            val inputStream =
                ContextDep.context().assets.open("${OfflinePkgSaveSpUtil.env}/${OfflinePkgSaveSpUtil.registerJsonKey}")
            readDataFromInputStream = InputStreamReaderUtil.readDataFromInputStream(inputStream)
            return Gson().fromJson(readDataFromInputStream, JsonRootBean::class.java).data ?: ArrayList()
        } catch (e: Exception) {
            TalderexLogUtil.logStartUpEvent("读取json过程 中出现问题 $e")
            return ArrayList()
        }
    }

    /**
     * Returns true when the env assets folder lists nothing or listing throws, so an unreadable
     * assets folder sends init down the branches that never copy from assets.
     */
    private fun checkIfInnerResEmpty(): Boolean {
        try {
            val list = ContextDep.context().assets.list("${OfflinePkgSaveSpUtil.env}")
            return list == null || list.isEmpty()
        } catch (e: Exception) {
            TalderexLogUtil.logStartUpEvent("读取json过程 中出现问题 $e")
            return true
        }
    }

    /**
     * Copies the whole env assets folder into the active dir, then writes one formatted meta JSON
     * per registry entry, keyed by projectName; write results are only logged.
     */
    private fun copyAssetsFilesIntoActive() {
        AssetsUtils.CopyAssets(
            ContextDep.context(),
            "${OfflinePkgSaveSpUtil.env}",
            OfflinePkgSaveSpUtil.activeDir
        )
        readAssetsJson().forEach {
            val targetFile = OfflinePkgSaveSpUtil.getActiveMetaJsonFilePath(it.manifest.projectName)
            val writeResult =
                FileIOUtils.writeFileFromString(targetFile, JsonUtils.formatJson(GsonUtils.toJson(it)))
            TalderexLogUtil.logStartUpEvent("${it.manifest.projectName} -> $targetFile => $writeResult")
        }
    }

    /**
     * Generates index_env.html for every entry of the active dir; a missing dir is logged, and a
     * null listFiles result does nothing.
     */
    fun createTempHtmlFiles() {
        val dir = File(OfflinePkgSaveSpUtil.activeDir)
        if (dir.exists() && dir.isDirectory) {
            dir.listFiles()?.forEach {
                createTempHtmlFilesByOne(it)
            }
        } else {
            TalderexLogUtil.logStartUpEvent("${OfflinePkgSaveSpUtil.activeDir} 目录不存在（或者并不是目录）")
        }

    }

    /**
     * Resolves the index page from the package's manifest JSON, or falls back to dist/index.html
     * when the manifest parses to null. For example, package dir /a/p with indexPath "web" and
     * indexFileName "main.html" reads /a/p/web/main.html and writes /a/p/web/index_env.html.
     */
    fun createTempHtmlFilesByOne(pkgFile: File) {
        val manifest = GsonUtils.fromJson(
            FileIOUtils.readFile2String("${pkgFile.absolutePath}/${OfflinePkgSaveSpUtil.ManifestJsonKey}"),
            Manifest::class.java
        )
        var outIndex = ""
        if (manifest != null) {
            outIndex = "${pkgFile.absolutePath}/${manifest.indexPath}/"
        } else {
            outIndex = "${pkgFile.absolutePath}/dist/"
        }
        var indexFilePath = ""
        if (manifest != null) {
            indexFilePath = "${outIndex}${manifest.indexFileName}"
        } else {
            indexFilePath = "${outIndex}index.html"
        }

        val indexHtmlFile = File(indexFilePath)
        // The HTML is rewritten with the package directory name passed to getNewHtmlContent, so
        // the output depends on the folder name, not on projectName.
        if (indexHtmlFile.exists() && indexHtmlFile.isFile) {
            TalderexLogUtil.logStartUpEvent("正在生成index_env.html ->${pkgFile}")
            val content = HtmlFileRebuildUtil.readFileByLines(
                FileInputStream(indexHtmlFile)
            )

            val readIndexHtmlContent = HtmlFileRebuildUtil.getNewHtmlContent(content, pkgFile.name)
            // index_env.html 生成在 index 文件所在的目录下
            HtmlFileRebuildUtil.createNewLocalHtml(outIndex, readIndexHtmlContent, "index_env.html")
        } else {
            TalderexLogUtil.logStartUpEvent("目标index.html不存在，无法生成index_env.html ->${pkgFile}")
        }
    }

    fun init(callBack: (() -> Unit)?) {
        // Runs before anything else, so prompt records from the previous run are cleared on every
        // startup, whichever branch follows.
        ResUpdatePromptPopUtil.clearPromptRecordOnStartup()
        // 先把临时离线包转入生效区，再清理生效区资源
        TempActiveOperatorUtil.transTempOfflineIntoActive()
        ResManifestUtil.clearResFromActive()
        // Both checks run after the transfer and cleanup, so they see the post-transfer state;
        // checkActiveDirEmpty also creates the active dir when it is missing.
        val checkActiveDirEmpty = checkActiveDirEmpty()
        val checkIfInnerResEmpty = checkIfInnerResEmpty()

        // Branch table: active empty with assets present does a full copy; both present compares
        // versions per package; only active present just regenerates HTML; both empty only calls
        // back.
        if (checkActiveDirEmpty && !checkIfInnerResEmpty) {
            // 内置包有东西，但是生效中文件夹为空
            TalderexLogUtil.logStartUpEvent("生效包为空，但是内置包不为空")
            copyAssetsFilesIntoActive()
            createTempHtmlFiles()
            callBack?.invoke()
        } else if (!checkActiveDirEmpty && !checkIfInnerResEmpty) {
            // 两者都不为空 比对版本进行处理
            TalderexLogUtil.logStartUpEvent("生效包,内置包都不为空")
            // Unlike the full copy, this replaces only individual packages that qualify, leaving
            // other active packages untouched.
            compareInnerAndActiveRes()
            createTempHtmlFiles()
            callBack?.invoke()
        } else if (!checkActiveDirEmpty && checkIfInnerResEmpty) {
            // 内置为空 但是生效不为空，只生成 index_env.html
            TalderexLogUtil.logStartUpEvent("内置包为空，但是生效包不为空")
            createTempHtmlFiles()
            callBack?.invoke()
        } else {
            // 两者都为空，只回调
            TalderexLogUtil.logStartUpEvent("两者都为空")
            callBack?.invoke()
        }
    }

    private fun useNewApkInnerPkgsOnce() {
        TalderexLogUtil.logStartUpEvent("两者都不为空")
        val sp = SPUtils.getInstance()
        val baseStr = sp.getString(baseApkKey, "")
        val packageResourcePath = ContextDep.context().packageResourcePath
        val fileMD5 = FileMd5Util.getFileMD5(File(packageResourcePath))
        // 安装包 md5 改变时，强制更新一次
        if (baseStr != fileMD5) {
            val deleteResult = FileUtils.delete(OfflinePkgSaveSpUtil.activeDir)
            if (deleteResult) {
                copyAssetsFilesIntoActive()
                createTempHtmlFiles()
                sp.put(baseApkKey, fileMD5)
            }

        }

    }


    /**
     * For each registry package, reads its active meta JSON. The package is recopied when that
     * file is missing or parses to null, or when compareVersion(assets version, active version)
     * returns 1; any other result keeps the active copy.
     */
    private fun compareInnerAndActiveRes() {
        val innerList = readAssetsJson()
        for (i in 0 until innerList.size) {
            val targetFile = OfflinePkgSaveSpUtil.getActiveMetaJsonFilePath(innerList[i].manifest.projectName)
            val oldFileInfo = FileIOUtils.readFile2String(targetFile)
            TalderexLogUtil.logStartUpEvent(" 读取到 META_JSON 的内容：\n" + oldFileInfo)
            val fromJson = GsonUtils.fromJson(oldFileInfo, OfflinePackages::class.java)
            if (fromJson == null) {
                // 当生效区中本地META_JSON文件没有找到，直接进行也走进去
                copyOfflinePkgIntoActiveArea(innerList[i], targetFile)
            } else {
                val compareVersion =
                    VersionCompareUtil.compareVersion(innerList[i].manifest.version, fromJson.manifest.version)
                if (1 == compareVersion) {
                    copyOfflinePkgIntoActiveArea(innerList[i], targetFile)
                }
            }
        }

    }

    /**
     * Deletes the project's active subdirectory first, and copies assets and rewrites the meta
     * JSON only when the delete succeeds; on failure, the old files and old meta stay in place.
     */
    private fun copyOfflinePkgIntoActiveArea(innerList: OfflinePackages, targetFile: String) {
        val deleteRes = FileUtils.delete(OfflinePkgSaveSpUtil.activeDir + "/" + innerList.manifest.projectName)
        if (deleteRes) {
            AssetsUtils.CopyAssets(
                ContextDep.context(),
                "${OfflinePkgSaveSpUtil.env}/${innerList.manifest.projectName}",
                OfflinePkgSaveSpUtil.activeDir + "/" + innerList.manifest.projectName
            )
            val writeResult =
                FileIOUtils.writeFileFromString(targetFile, JsonUtils.formatJson(GsonUtils.toJson(innerList)))
            TalderexLogUtil.logStartUpEvent("${innerList.manifest.projectName} -> $targetFile => $writeResult")
        } else {
            TalderexLogUtil.logStartUpEvent("删除" + OfflinePkgSaveSpUtil.activeDir + "/" + innerList.manifest.projectName + " 失败...")
        }


    }

    /**
     * Collects packages from subdirectories of the active dir that contain a regular file named
     * MetaJsonKey. Entries that are not directories get a null listing and are skipped, and the
     * manifest JSON text is attached only when that file exists.
     */
    fun readActiveDir(): List<OfflinePackages> {
        val res = ArrayList<OfflinePackages>()
        val activeDir = OfflinePkgSaveSpUtil.activeDir
        val activeDirFile = File(activeDir)
        val listFiles = activeDirFile.listFiles()
        listFiles?.let {
            for (i in listFiles.indices) {
                val item = listFiles[i]

                val targetMetaJsonFile = item.listFiles(FileFilter {
                    it.name == OfflinePkgSaveSpUtil.MetaJsonKey
                })
                if (null == targetMetaJsonFile || targetMetaJsonFile.isEmpty() || !targetMetaJsonFile[0].exists()) {
                    continue
                }
                if (!targetMetaJsonFile[0].isFile) {
                    continue
                }
                // A null read becomes an empty string, which then fails both parse attempts and is
                // skipped.
                val readDataFromInputStream = InputStreamReaderUtil.readDataFromInputStream(
                    FileInputStream(targetMetaJsonFile[0])
                ) ?: ""
                parseMetaJsonByOldDataStruct(readDataFromInputStream)?.let {
                    val activeManifestJsonFile =
                        File(OfflinePkgSaveSpUtil.getActiveManifestJsonFilePath(item.name))
                    if (activeManifestJsonFile.exists() && activeManifestJsonFile.isFile) {
                        val manifestJsonContent = FileIOUtils.readFile2String(activeManifestJsonFile)
                        it.manifestJsonContent = manifestJsonContent
                    }
                    res.add(it)
                }
            }
        }

        return res

    }

    /**
     * Tries the current structure first and accepts it only when projectName is non-empty.
     * Otherwise it retries with the old flat structure and maps its fields onto a new
     * OfflinePackages, with enterUrl becoming entryURL. Parse exceptions are swallowed, and null
     * means neither structure applied.
     */
    private fun parseMetaJsonByOldDataStruct(jsonContent: String): OfflinePackages? {
        var res: OfflinePackages? = null
        try {
            res = GsonUtils.fromJson(jsonContent, OfflinePackages::class.java)
        } catch (e: Exception) {
            // 解析失败时按旧结构再试
        }
        if (res != null && res.manifest.projectName.isNotEmpty()) {
            return res
        }

        var fromJson: OldOfflinePackages? = null
        try {
            fromJson = GsonUtils.fromJson(jsonContent, OldOfflinePackages::class.java)
        } catch (e: Exception) {
            // 旧结构也无法解析时返回 null
        }
        if (null != fromJson) {
            return OfflinePackages().apply {
                downloadPath = fromJson.downloadPath
                fileMd5 = fromJson.fileMd5
                manifest.projectName = fromJson.projectName
                manifest.version = fromJson.version
                manifest.entryURL = fromJson.enterUrl
            }
        }

        return null
    }

    /**
     * Counts as empty when readActiveDir accepts no package, even if files exist. A missing dir is
     * created and reported as empty whatever mkdirs returns.
     */
    private fun checkActiveDirEmpty(): Boolean {
        val dir = File(OfflinePkgSaveSpUtil.activeDir)
        if (dir.isDirectory && dir.exists()
        ) {
            val readActiveDirList = readActiveDir()
            return readActiveDirList.isEmpty()
        } else {
            val mkdirs = dir.mkdirs()
            TalderexLogUtil.logStartUpEvent("创建文件夹 ${dir.absolutePath} $mkdirs")
            return true
        }
    }

    /**
     * Public entry point: logs a startup banner, then runs the full init sequence with the
     * caller's callback.
     */
    fun regOnStartup(callBack: (() -> Unit)?) {
        TalderexLogUtil.logStartUpEvent(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>")
        TalderexLogUtil.logStartUpEvent("启源 || -> 启动初始化注册")
        init(callBack)
    }

}
