/*
 * Room entity keyed by name, builtIn flag and version; onlineEntries maps page urls to module ids
 * for url lookup.
 */
package com.ixmeto.offlinemodule.internal.data.model

import androidx.annotation.Keep
import androidx.room.Entity

@Keep
@Entity(tableName = "app_manifest", primaryKeys = ["name", "builtIn", "version"])
internal data class AppManifest(
    var builtIn: Boolean,
    val name: String,
    val version: String,
    val logo: String?,
    val launchCover: String?,
    val onlineEntries: Map<String, String>
)
