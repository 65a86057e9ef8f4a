/*
 * Room entity describing one module package per environment. Its table key is env, moduleId and
 * md5, but equality and hashing use env, moduleId and version instead.
 */
package com.ixmeto.offlinemodule.internal.data.model

import androidx.annotation.Keep
import androidx.room.Entity

@Keep
@Entity(tableName = "mpp_manifest", primaryKeys = ["env", "moduleId", "md5"])
data class MppManifest(
    var builtIn: Boolean,
    val env: String,
    val moduleId: String,
    val downloadPath: String?,
    var md5: String,
    val version: String,
    val entryUrl: String,
    val upgradeStrategy: Int,
    var changelog: String?,
    var resourceMap: Map<String, String>?,
    var ruleMap: Map<String, String>?
) {
    /**
     * Two manifests with equal env, moduleId and version count as equal even if md5 or builtIn
     * differ, so sets and maps keep only one.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (this === other) {
            return true
        }
        return other is MppManifest && env == other.env && moduleId == other.moduleId && version == other.version
    }

    /**
     * Hashes the same three fields equals compares, so equal manifests always hash alike.
     */
    override fun hashCode(): Int {
        var result = env.hashCode()
        result = 31 * result + moduleId.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    /**
     * Leaves out downloadPath, changelog and both maps.
     */
    override fun toString(): String {
        return "MppManifest(builtIn=$builtIn, env='$env', moduleId='$moduleId', md5='$md5', version='$version', entryUrl='$entryUrl', upgradeStrategy=$upgradeStrategy)"
    }
}
