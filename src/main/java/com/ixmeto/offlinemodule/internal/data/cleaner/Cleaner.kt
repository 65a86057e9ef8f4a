/*
 * Deletes stale offline module data on background IO coroutines, and each call returns at once
 * without waiting. cleanInstallDir keeps the first entries of the stored module list for one env
 * and module id, two in prod and three elsewhere, and deletes the rest unless the Loader reports
 * them active. cleanUp walks the download directory and deletes files older than three days.
 */
package com.ixmeto.offlinemodule.internal.data.cleaner

import com.ixmeto.offlinemodule.internal.data.loader.Loader
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.utilities.DOWNLOAD_ROOT_DIR
import com.ixmeto.offlinemodule.internal.utilities.delete
import com.ixmeto.offlinemodule.internal.utilities.ioScope
import com.ixmeto.offlinemodule.internal.utilities.isExpired
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.launch
import java.io.File

/**
 * [Cleaner] 清理工具类
 */
internal object Cleaner {

    const val TAG = "Cleaner"

    // prod环境默认最多缓存2个版本模块
    const val DEFAULT_ENV_MAX_CACHE_MODULE = 2

    // 非prod环境默认最多缓存3个版本模块
    const val OTHER_ENV_MAX_CACHE_MODULE = 3

    fun cleanInstallDir(mppManifest: MppManifest) {
        log(TAG, "cleanInstallDir -> mppManifest: $mppManifest")
        ioScope().launch {
            val moduleList =
                OfflineModuleRepository.getAllModuleInfo(
                    mppManifest.env,
                    mppManifest.moduleId
                )
            val maxCacheNum = if (mppManifest.env == "prod") {
                DEFAULT_ENV_MAX_CACHE_MODULE
            } else {
                OTHER_ENV_MAX_CACHE_MODULE
            }
            if (moduleList.size > maxCacheNum) {
                // For example, prod with five entries gives i = 2, 3 and 4, so indices 0 and 1
                // survive, and an entry that is still active is skipped and stays.
                for (i in maxCacheNum until moduleList.size) {
                    val module = moduleList[i]
                    if (!Loader.isActiveModule(module)) {
                        log(TAG, "cleanInstallDir -> delete: $module")
                        module?.delete()
                    }
                }
            }
        }
    }

    fun cleanUp() {
        log(TAG, "cleanUp")
        cleanDownloadDir()
    }

    private fun cleanDownloadDir() {
        ioScope().launch {
            // walk visits the root and its directories as well as files, top-down, and File.delete
            // fails on a directory that is not empty.
            File(DOWNLOAD_ROOT_DIR).walk().forEach { file ->
                log(TAG, "cleanDownloadDir -> walk download file: ${file.name}")
                // downloads older than 3 days expire
                if (file.isExpired(259_200_000L)) {
                    file.delete()
                    log(TAG, "cleanDownloadDir -> delete ${file.name}")
                }
            }
        }
    }
}
