/*
 * Inserts an app manifest into the database only when its version equals the running app version,
 * and offers small checks for URLs and manifests plus a percentage helper. Insert failures are
 * logged, not thrown.
 */
package com.ixmeto.offlinemodule.internal.utilities

import com.ixmeto.offlinemodule.appVersion
import com.ixmeto.offlinemodule.internal.data.AppDatabase
import com.ixmeto.offlinemodule.internal.data.model.AppManifest
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.notRegisteredModule
import com.ixmeto.offlinemodule.internal.data.repository.unavailableModule
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The builtIn flag is written onto the manifest just before the insert, so the stored row carries
 * it.
 */
internal fun AppManifest.insert(builtIn: Boolean = false) {
    if (version != appVersion) {
        log("AppManifest.insert", "insert failed! $version not match appVersion $appVersion")
        return
    }
    this.builtIn = builtIn
    runCatching {
        AppDatabase.getInstance().appManifestDao().insert(this)
    }.onSuccess {
        log("AppManifest.insert", "insert success, $this")
    }.onFailure {
        log("AppManifest.insert", "insert failed! ${it.message}, $this")
    }
}

internal fun String.isHttpUrl() = startsWith("http://") || startsWith("https://")

/**
 * Null and the two sentinel manifests all count as invalid; the sentinels are compared with
 * equality.
 */
internal fun MppManifest?.isValid() = this != null && this != notRegisteredModule && this != unavailableModule

internal fun ratio(part: Long, total: Long): Double {
    if (total <= 0) return 0.0
    // Gives part/total as a percentage floored to two decimals, for example 1 of 3 gives 33.33; a
    // total of zero or less gives 0.0.
    return BigDecimal((part * 100.0).toString()).divide(BigDecimal((total * 1.0).toString()), 2, RoundingMode.FLOOR).toDouble()
}
