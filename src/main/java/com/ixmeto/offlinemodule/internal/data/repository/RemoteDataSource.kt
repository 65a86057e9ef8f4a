/*
 * Fetches the app manifest and a module's manifest from the remote API, logging and returning null
 * on any thrown failure. Module lookups send the platform, package name, app version, environment,
 * module id, optional version and the stored gray payload. The response code picks the result: two
 * codes map to shared sentinel manifests, and every other code yields the response data. Every
 * non-null manifest returned here has builtIn set to false.
 */
package com.ixmeto.offlinemodule.internal.data.repository

import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.appVersion
import com.ixmeto.offlinemodule.applicationContext
import com.ixmeto.offlinemodule.internal.api.ApiResponse
import com.ixmeto.offlinemodule.internal.api.apiService
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.SpUtil
import com.ixmeto.offlinemodule.internal.utilities.log

internal object RemoteDataSource {

    private const val TAG = "RemoteDataSource"

    suspend fun getAppManifest(): AppManifest? {
        // runCatching turns any exception from the request into a logged failure, so callers get
        // null instead of an exception.
        val manifest = runCatching {
            val packageName = applicationContext.packageName
            apiService.getAppManifest("android", packageName, appVersion)
        }.onFailure {
            log(TAG, "getAppManifest -> failed! ${it.message}")
        }.getOrNull()?.data?.apply { builtIn = false }
        log(TAG, "getAppManifest -> appManifest=$manifest")
        return manifest
    }

    /**
     * envName!! is evaluated before runCatching, so a module with a null envName throws here
     * instead of yielding null.
     */
    suspend fun getModuleInfo(module: OfflineModule) =
        getModuleInfo(module.envName!!, module.moduleId, module.moduleVersion)

    private suspend fun getModuleInfo(
        envName: String,
        moduleId: String,
        moduleVersion: String?
    ): MppManifest? {
        val manifest = runCatching {
            requestModuleInfo(envName, moduleId, moduleVersion)
        }.onFailure {
            log(TAG, "getModuleInfo -> failed! ${it.message}")
        }.getOrNull()?.run {
            // For example, code 1002 returns notRegisteredModule even if data is present; any
            // unlisted code returns data as is.
            when (code) {
                MODULE_NOT_REGISTERED_CODE -> notRegisteredModule
                MODULE_UNAVAILABLE_CODE -> unavailableModule
                else -> data
            }
        }?.apply {
            builtIn = false
        }
        log(TAG, "getModuleInfo -> module=$manifest")
        return manifest
    }

    private suspend fun requestModuleInfo(
        envName: String,
        moduleId: String,
        moduleVersion: String?
    ): ApiResponse<MppManifest> {
        val packageName = applicationContext.packageName
        return apiService.getModuleInfo(
            "android", packageName, appVersion, envName, moduleId, moduleVersion, SpUtil.getGrayPayload(moduleId)
        )
    }
}

internal const val MODULE_NOT_REGISTERED_CODE = 1002

internal const val MODULE_UNAVAILABLE_CODE = 1003

/**
 * Both sentinels are single shared instances, so getModuleInfo sets builtIn on the same object
 * each time it returns one.
 */
internal val notRegisteredModule =
    MppManifest(false, "notRegistered", "notRegistered", "", "notRegistered", "notRegistered", "", -1, "", emptyMap(), emptyMap())

internal val unavailableModule =
    MppManifest(false, "unavailable", "unavailable", "", "unavailable", "unavailable", "", -1, "", emptyMap(), emptyMap())
