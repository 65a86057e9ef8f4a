/*
 * Keeps the local catalogue of offline modules and app manifests, in the database and in unpacked
 * folders on disk. When the object is first used, it removes invalid app records, runs
 * confirmInstalled over every module record, and then keeps an in-memory copy of the app manifests
 * current by collecting a database flow. After an upgrade, initBuiltInResource runs in the main
 * process and clears the built-in rows and folders. It then re-imports the bundled app manifest
 * JSON and every bundled .zip package from assets. Most list lookups keep only entries that
 * confirmInstalled accepts; the Flow lookup returns DAO results as they are.
 */
package com.ixmeto.offlinemodule.internal.data.repository

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.application
import com.ixmeto.offlinemodule.applicationContext
import com.ixmeto.offlinemodule.internal.data.AppDatabase
import com.ixmeto.offlinemodule.internal.data.dao.AppManifestDao
import com.ixmeto.offlinemodule.internal.data.dao.MppManifestDao
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.BUILD_IN_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.Logger
import com.ixmeto.offlinemodule.internal.utilities.MD5
import com.ixmeto.offlinemodule.internal.utilities.cleanDirectory
import com.ixmeto.offlinemodule.internal.utilities.confirmInstalled
import com.ixmeto.offlinemodule.internal.utilities.insert
import com.ixmeto.offlinemodule.internal.utilities.installDir
import com.ixmeto.offlinemodule.internal.utilities.ioScope
import com.ixmeto.offlinemodule.internal.utilities.isInMainProcess
import com.ixmeto.offlinemodule.internal.utilities.log
import com.ixmeto.offlinemodule.internal.utilities.unzipFile
import com.ixmeto.offlinemodule.internal.utilities.upgraded
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileReader
import java.util.Arrays
import com.ixmeto.offlinemodule.internal.utilities.BUILT_IN_RESOURCE_DIR
import com.ixmeto.offlinemodule.internal.utilities.BUILT_IN_MPP_MANIFEST_NAME
import com.ixmeto.offlinemodule.internal.utilities.BUILT_IN_APP_MANIFEST_NAME

/**
 * 本地离线数据
 * 先从assets中预制的资源包解压至外部目录中
 */
internal object LocalDataSource {
    private const val TAG = "LocalDataSource"
    /**
     * Both DAOs are taken from the shared database instance once, when the object is first used,
     * and are reused by every method.
     */
    private val appManifestDao: AppManifestDao = AppDatabase.getInstance().appManifestDao()
    private val mppManifestDao: MppManifestDao = AppDatabase.getInstance().mppManifestDao()

    /**
     * AppManifestCollector replaces the list with each query result, so a list handed out stays as
     * it was.
     */
    @Volatile
    private var appManifestList = mutableListOf<AppManifest>()

    /**
     * Runs once per process on first use and is launched on ioScope, so first use does not wait.
     * Until the first emission arrives, appManifestList is empty, and getAppManifests(true)
     * returns an empty list.
     */
    init {
        ioScope().launch {
            // 删除记录中失效的包的信息
            appManifestDao.deleteInvalid()
            // The flow is only built here; nothing is read until collect starts below.
            val appInfoDaoFlow = appManifestDao.queryAllFlow()
            // collect never returns while the flow stays open, so the confirmInstalled pass comes
            // first.
            mppManifestDao.getAll().forEach { it.confirmInstalled() }
            appInfoDaoFlow.collect(AppManifestCollector)
        }
    }

    /**
     * Runs in its own coroutine, so initBuiltInResource does not wait for the JSON to be parsed or
     * inserted.
     */
    private fun initBuiltInAppManifest(path: String) {
        ioScope().launch {
            applicationContext.assets.open(path).use { appInputStream ->
                JsonReader(appInputStream.reader()).use { jsonReader ->
                    val type = object : TypeToken<AppManifest>() {}.type
                    val appManifest = Gson().fromJson<AppManifest>(jsonReader, type)
                    appManifest.insert(true)
                }
            }
        }
    }

    /**
     * Every zip is parsed at the same time with async. A package that fails comes back as null and
     * is dropped by filterNotNull. For example, three zips with one bad one insert two rows, and
     * nothing is inserted when all of them fail.
     */
    private fun initBuiltInOfflineModule(list: List<String>) {
        ioScope().launch {
            // 解包压缩包，获取mpp.manifest信息
            val mppManifestList = list.map { file ->
                async { parseBuiltInOfflineModule(BUILT_IN_RESOURCE_DIR + File.separator + file) }
            }.awaitAll().filterNotNull()
            log(TAG, "initBuiltInOfflineModule -> mppManifestList=$mppManifestList")
            if (mppManifestList.isNotEmpty()) {
                AppDatabase.getInstance().mppManifestDao().insert(mppManifestList)
            }
        }
    }

    /**
     * The asset is opened twice because computing the MD5 reads the whole stream. The hash names
     * the unzip folder, so identical package contents always unpack to the same path. Any
     * exception is logged and gives null.
     */
    private fun parseBuiltInOfflineModule(file: String): MppManifest? {
        var mppManifest: MppManifest? = null
        runCatching {
            val md5 = applicationContext.assets.open(file).use {
                MD5.getMD5(it, 4096)
            }
            log(TAG, "parseBuiltInOfflineModule -> md5=$md5")
            if (!md5.isNullOrEmpty()) {
                applicationContext.assets.open(file).use {
                    val unzipDestDir = BUILD_IN_ROOT_DIR + File.separator + md5
                    val manifestPath =
                        unzipDestDir + File.separator + BUILT_IN_MPP_MANIFEST_NAME
                    // The manifest is read from the unpacked folder only when unzipFile reports
                    // success; otherwise the result stays null.
                    if (it.unzipFile(unzipDestDir)) {
                        val type = object : TypeToken<MppManifest>() {}.type
                        val itemMppManifest =
                            Gson().fromJson<MppManifest>(JsonReader(FileReader(manifestPath)), type)
                        itemMppManifest.builtIn = true
                        itemMppManifest.md5 = md5
                        // The manifest is returned only if confirmInstalled accepts it after
                        // builtIn and md5 have been set on it.
                        mppManifest = if (itemMppManifest.confirmInstalled()) {
                            itemMppManifest
                        } else {
                            null
                        }
                    }
                }
            }
        }.onFailure {
            log(TAG, "parseBuiltInOfflineModule -> failed! ${it.message}")
        }
        log(TAG, "parseBuiltInOfflineModule -> result=$mppManifest")
        return mppManifest
    }

    fun initBuiltInResource() {
        // Skipped unless the app was upgraded and this is the main process, so unchanged installs
        // and other processes keep their existing built-in data.
        if (application.upgraded() && application.isInMainProcess()) {
            ioScope().launch {
                log(TAG, "initBuiltInResource")
                runCatching {
                    // Old built-in rows and the built-in folder are removed before importing. This
                    // way, packages dropped from assets do not linger on disk or in the database.
                    mppManifestDao.deleteBuiltIn()
                    appManifestDao.deleteBuiltIn()
                    File(BUILD_IN_ROOT_DIR).cleanDirectory()
                    val assetFiles = applicationContext.assets.list(BUILT_IN_RESOURCE_DIR)
                    log(TAG, "initialize -> assetFiles=${Arrays.toString(assetFiles)}")
                    // An empty or missing asset folder ends the import here, after the wipe above
                    // has already happened.
                    if (assetFiles.isNullOrEmpty()) return@launch
                    if (BUILT_IN_APP_MANIFEST_NAME in assetFiles) {
                        initBuiltInAppManifest(BUILT_IN_RESOURCE_DIR + File.separator + BUILT_IN_APP_MANIFEST_NAME)
                    }
                    // Only names ending in .zip are treated as packages; the app manifest and
                    // other files are ignored here.
                    val mppFiles = assetFiles.filter { it.endsWith(".zip") }
                    if (mppFiles.isNotEmpty()) {
                        initBuiltInOfflineModule(mppFiles)
                    }
                }
            }
        }
    }


    // 删除某个模块的所有版本
    fun deleteAllModule(moduleId: String) {
        // Each stored version of the module is removed separately through deleteModule, so both
        // its row and its folder go.
        mppManifestDao.getAllSpecifiedModule(moduleId).forEach {
            deleteModule(it)
        }
    }

    // 删除某个版本的模块
    fun deleteModule(module: MppManifest) {
        log(TAG, "deleteModule $module")
        // Failures are swallowed. If deleting the row throws, the install folder is left in place.
        runCatching {
            AppDatabase.getInstance().mppManifestDao().delete(module)
            module.installDir().deleteRecursively()
        }
    }

    // 获取某个模块下某个环境的所有版本
    fun getAllModuleInfo(env: String, moduleId: String): List<MppManifest> {
        // Rows whose installation confirmInstalled rejects are left out, so the list can be
        // shorter than what the DAO holds.
        return mppManifestDao.getSpecifiedModule(moduleId, env)
            .filter { it.confirmInstalled() }
    }

    // 获取某个模块下某个环境中指定md5的所有版本
    fun getAllModuleInfoByMd5(
        moduleId: String,
        envName: String,
        md5: String
    ): List<MppManifest> {
        return mppManifestDao.getSpecifiedModuleByMd5(moduleId, envName, md5)
            .filter { it.confirmInstalled() }
    }

    // 获取模块信息
    fun getModuleInfo(offlineModule: OfflineModule): MppManifest? {
        var mppManifest: MppManifest? = null
        runCatching {
            val moduleVersion = offlineModule.moduleVersion
            // A null or empty version means any version; otherwise only the given version is
            // looked up. A null envName makes !! throw, which is caught below, so the method
            // returns null.
            val specifiedModule = if (moduleVersion.isNullOrEmpty()) {
                mppManifestDao.getSpecifiedModule(offlineModule.moduleId, offlineModule.envName!!)
            } else {
                mppManifestDao.getSpecifiedModuleByVersion(
                    offlineModule.moduleId,
                    offlineModule.envName!!,
                    offlineModule.moduleVersion!!
                )
            }
            // Picks the first accepted entry in the order the DAO returns them.
            mppManifest = specifiedModule.firstOrNull { it.confirmInstalled() }
        }.onFailure {
            Logger.w(TAG, "getModuleInfo -> failed ${it.message}")
        }
        Logger.d(TAG, "getModuleInfo -> mppManifest=$mppManifest")
        return mppManifest
    }

    /**
     * In the main process, the list kept current by AppManifestCollector is returned. Otherwise
     * the database is queried directly on the calling thread.
     */
    fun getAppManifests(isMainProcess: Boolean): List<AppManifest> {
        return if (isMainProcess) {
            appManifestList
        } else {
            appManifestDao.queryAll()
        }
    }

    fun getModuleInfoFlow(
        moduleId: String,
        envName: String,
        moduleVersion: String?
    ): Flow<List<MppManifest>> {
        // Unlike getModuleInfo, these flows pass DAO results through without any confirmInstalled
        // filtering.
        return if (moduleVersion.isNullOrEmpty()) {
            // 获取所有版本
            mppManifestDao.getSpecifiedModuleFlow(moduleId, envName)
        } else {
            // 获取特定版本的模块
            mppManifestDao.getSpecifiedModuleByVersionFlow(
                moduleId,
                envName,
                moduleVersion
            )
        }
    }

    /**
     * Receives every result of queryAllFlow for as long as the collect in init keeps running.
     */
    private object AppManifestCollector : FlowCollector<List<AppManifest>> {
        override suspend fun emit(value: List<AppManifest>) {
            // Replaced rather than refilled in place, so a caller iterating the list it got from
            // getAppManifests never sees it change under it.
            appManifestList = value.toMutableList()
            // Logs the full list on every database change.
            log(TAG, "observe appManifestList=$appManifestList")
        }
    }
}
