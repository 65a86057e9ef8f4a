/*
 * Resolves a module's id, environment and version from constructor values, falling back to stored
 * settings when a value is null or empty. An HTTP URL id is mapped through the repository. Id, env
 * and version are recomputed on each read, apart from the lazily cached lookups.
 */
package com.ixmeto.offlinemodule

import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.utilities.SpUtil
import com.ixmeto.offlinemodule.internal.utilities.isHttpUrl

class OfflineModule(
    private val rawModuleId: String,
    private val rawEnvName: String?,
    private val rawModuleVersion: String?
) {
    private val urlModuleId: String by lazy { OfflineModuleRepository.getUrlModuleId(rawModuleId) }

    private val customEnv: String? by lazy { SpUtil.getGrapeEnv() }

    val moduleId: String get() = if (rawModuleId.isHttpUrl()) urlModuleId else rawModuleId

    val envName: String? get() = if (rawEnvName.isNullOrEmpty()) customEnv else rawEnvName

    val moduleVersion: String?
        get() = if (rawModuleVersion.isNullOrEmpty()) {
            // Key joins the resolved id and env, e.g. "shop" and "prod" give "shop_prod"; a null
            // env yields "shop_null".
            SpUtil.getGrapeStringSetting(moduleId + "_" + envName)
        } else {
            rawModuleVersion
        }

    override fun toString(): String {
        return "OfflineModule(moduleId='$moduleId', envName=$envName, moduleVersion=$moduleVersion)"
    }
}
