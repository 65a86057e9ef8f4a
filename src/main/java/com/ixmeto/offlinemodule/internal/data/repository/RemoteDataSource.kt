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
        // Any thrown error, network or parsing, is logged and turned into null, so callers see
        // only a manifest or null.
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
     * envName must be set on the module; a null envName throws here, outside the runCatching
     * below.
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
            // Not-registered and unavailable codes map to fixed marker manifests instead of data,
            // so callers can tell those cases from a failed request, which gives null.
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
