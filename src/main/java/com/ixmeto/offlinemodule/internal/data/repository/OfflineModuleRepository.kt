/*
 * Joins a local and a remote data source for offline modules. It turns a page url into a module id
 * through the stored app manifest, fetches module manifests locally or remotely depending on the
 * built-in flag, and resolves request urls to files under a module's install directory via its
 * resourceMap, then its ruleMap.
 */
package com.ixmeto.offlinemodule.internal.data.repository

import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.debug
import com.ixmeto.offlinemodule.internal.utilities.insert
import com.ixmeto.offlinemodule.internal.utilities.installDir
import com.ixmeto.offlinemodule.internal.utilities.ioScope
import com.ixmeto.offlinemodule.internal.utilities.log

import kotlinx.coroutines.launch

import java.io.File

internal object OfflineModuleRepository {
    private const val TAG = "OfflineModuleRepository"

    private val local = LocalDataSource
    private val network = RemoteDataSource

    fun initialize() {
        local.initBuiltInResource()
    }

    /**
     * Returns a path only if the resolved file exists on disk; an empty url, null manifest, thrown
     * error or missing file all yield null.
     */
    fun findModuleResource(url: String, manifest: MppManifest?): String? {
        debug(TAG, "findModuleResource -> url=$url, offlineModule=$manifest")
        return runCatching {
            if (url.isNotEmpty() && manifest != null) getUrlResource(url, manifest) else null
        }.onSuccess {
            if (it == null || !File(it).exists()) {
                log(TAG, "findModuleResource -> failed! resource $it not exist!")
            }
        }.onFailure {
            log(TAG, "findModuleResource -> failed! ${it.message}")
        }.getOrNull()?.let { if (File(it).exists()) it else null }.apply {
            debug(TAG, "findModuleResource -> url=$url, offlineModule=$manifest, resourcePath=$this")
        }
    }

    private fun getUrlResource(url: String, manifest: MppManifest): String? {
        // Drops the query string, so a.js?v=2 is looked up as a.js.
        val resourceUrl = url.split("?").first()
        val mappedPath = manifest.resourceMap?.get(resourceUrl)
        val resourcePath = if (mappedPath.isNullOrEmpty()) {
            val filePath = resourceUrl.substringBeforeLast("/")
            val fileName = resourceUrl.substringAfterLast("/")
            // 遍历 manifest.ruleMap，取第一条匹配的规则：
            // 1. Key 与 Value 都带通配符时，若 Key 的目录与资源目录相同，则映射到 Value 目录下的同名文件
            // 2. 仅 Key 带通配符时，若 url 包含去掉通配符后的 Key，则映射到 Value
            var rulePath: String? = null
            for ((key, value) in manifest.ruleMap ?: emptyMap()) {
                if (key.contains('*') && value.contains('*')) {
                    if (filePath == key.substringBeforeLast("/")) {
                        rulePath = value.substringBeforeLast("/") + File.separator + fileName
                        break
                    }
                } else if (key.contains("*") && url.contains(key.replace("*", ""))) {
                    rulePath = value
                    break
                }
            }
            // Both rule and mapped paths are treated as relative to the install directory.
            if (rulePath.isNullOrEmpty()) null else manifest.installDir().absolutePath + File.separator + rulePath
        } else {
            manifest.installDir().absolutePath + File.separator + mappedPath
        }
        debug(TAG, "getUrlResource -> resourceUrl=$resourceUrl => resourcePath=$resourcePath")
        return resourcePath
    }

    suspend fun syncAppManifest(): AppManifest? {
        // Stores the fetched manifest before returning it; a null result skips the insert.
        return network.getAppManifest()?.also { it.insert() }
    }

    suspend fun getModuleInfo(module: OfflineModule, isBuiltIn: Boolean): MppManifest? {
        if (isBuiltIn) {
            return local.getModuleInfo(module)
        }
        return network.getModuleInfo(module)
    }

    fun deleteModule(moduleId: String) {
        // Returns at once; deletion completes later on the IO scope.
        ioScope().launch {
            local.deleteAllModule(moduleId)
        }
    }

    fun getAppManifest(builtIn: Boolean = true): AppManifest? {
        // Defaults to the built-in manifest and uses only the first row.
        return local.getAppManifests(builtIn).firstOrNull()
    }

    fun getUrlModuleId(url: String): String {
        val appManifest = getAppManifest()
        val moduleId = appManifest?.onlineEntries?.get(url) ?: run {
            appManifest?.onlineEntries?.keys?.forEach {
                if (it.contains("/*") && url.startsWith(it.substringBeforeLast("/*"))) {
                    return@run appManifest.onlineEntries[it]
                }
            }
            null
        }
        log(TAG, "getUrlModuleId -> $url => $moduleId")
        // With no match the url itself serves as the module id.
        return moduleId ?: url
    }

    fun getAllModuleInfo(env: String, moduleId: String): List<MppManifest> {
        return local.getAllModuleInfo(env, moduleId)
    }
}
