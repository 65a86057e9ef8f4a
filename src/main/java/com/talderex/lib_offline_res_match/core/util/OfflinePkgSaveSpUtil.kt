/*
 * Builds every storage path the offline-package code uses under the app's cache and files
 * directories, with each path scoped by the current env string. env comes from a supplier
 * registered through init, and each value it yields is stored in SPUtils under "env". Without a
 * supplier, the stored value is read back, defaulting to "release". Every directory getter reads
 * env again each time it is accessed, so paths follow the current environment and are not cached.
 */
package com.talderex.lib_offline_res_match.core.util

import android.os.Environment

import com.blankj.utilcode.util.SPUtils
import com.talderex.lib_offline_res_match.context.ContextDep

import java.text.SimpleDateFormat
import java.util.Date

object OfflinePkgSaveSpUtil {

    private var getEnvFunc: (() -> String)? = null

    /**
     * Produces zero-padded year_month_day strings with underscores, which are used as per-day
     * folder names for the crash and exact logs.
     */
    private val sdf = SimpleDateFormat("yyyy_MM_dd")

    val systemLogSavePath: String get() {
        return "${ContextDep.context().cacheDir}/system.log"
    }

    val exactLogSavePath: String get() {
        return "${ContextDep.context().cacheDir}/exact.log"
    }

    private fun getOutStorageDir(): String {
        val externalStorageDirectory = Environment.getExternalStorageDirectory().absolutePath
        return "${externalStorageDirectory}/ume/${env}/offline"
    }

    /**
     * The per-env root for the temp, active and other folders, for example
     * "<filesDir>/offline/release" when no supplier is set and nothing has been stored.
     */
    private fun getPrivateStorageDir(): String {
        return "${ContextDep.context().filesDir}/offline/${env}"
    }

    val tempDir: String get() {
        return "${getPrivateStorageDir()}/temp"
    }

    val activeDir: String get() {
        return "${getPrivateStorageDir()}/active"
    }

    val downloadOtherPath: String get() {
        return "${getPrivateStorageDir()}/other"
    }

    /**
     * Same folder as tempDir but ending in a slash, which suits callers that join a file name
     * directly onto it.
     */
    val tempFileSavePath: String get() {
        return "${getPrivateStorageDir()}/temp/"
    }

    fun getCrashLogRootPath(): String {
        return "${ContextDep.context().cacheDir}/crashLog/${env}"
    }

    fun getExactLogRootPath(): String {
        return "${ContextDep.context().cacheDir}/exactLog/${env}"
    }

    fun getCrashFileSavePath(): String {
        return "${getCrashLogRootPath()}/${getDateStr()}"
    }

    fun getDateStr(): String {
        return sdf.format(Date())
    }

    fun getExactLogSaveFolder(): String {
        return "${getExactLogRootPath()}/${getDateStr()}"
    }

    /**
     * The supplier's result becomes the env value, whatever the parameter is called.
     */
    fun init(getInnerPkgKeyFunc: () -> String) {
        this.getEnvFunc = getInnerPkgKeyFunc
    }

    /**
     * With a supplier, every read calls it and writes the result to SPUtils, so later runs without
     * a supplier reuse the last env seen. The "release" fallback here only covers the case where
     * the supplier is unset.
     */
    val env: String get() {
        val e = if (getEnvFunc == null) {
            SPUtils.getInstance().getString("env", "release")
        } else {
            val env = getEnvFunc?.invoke()
            SPUtils.getInstance().put("env", env)
            env ?: "release"
        }

        return e
    }

    /**
     * For project "demo", this gives "<filesDir>/offline/<env>/temp/demo/meta.json", and the
     * active variants differ only in the "active" folder.
     */
    fun getTempMetaJsonFilePath(projectName: String): String {
        return "${tempDir}/$projectName/$META_JSON"
    }

    fun getTempManifestJsonFilePath(projectName: String): String {
        return "${tempDir}/$projectName/$MANIFEST_JSON"
    }

    fun getActiveMetaJsonFilePath(projectName: String): String {
        return "${activeDir}/$projectName/$META_JSON"
    }

    fun getActiveManifestJsonFilePath(projectName: String): String {
        return "${activeDir}/$projectName/$MANIFEST_JSON"
    }

    /**
     * Exposes the private file-name constants so that other code can refer to the same names.
     */
    val ManifestJsonKey: String get() {
        return MANIFEST_JSON
    }

    val MetaJsonKey: String get() {
        return META_JSON
    }

    val registerJsonKey: String get() {
        return REGISTER_JSON
    }

    // ========== private final ==========
    private const val META_JSON = "meta.json"
    private const val MANIFEST_JSON = "manifest.json"
    private const val REGISTER_JSON = "register.json"
}
