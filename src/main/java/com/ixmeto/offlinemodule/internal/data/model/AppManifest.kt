package com.ixmeto.offlinemodule.internal.data.model

import androidx.annotation.Keep

/**
 * Kept from shrinking because its fields are filled by name; builtIn stays mutable so it can be
 * set after loading.
 */
@Keep
internal data class AppManifest(
    var builtIn: Boolean,
    val name: String,
    val version: String,
    val logo: String?,
    val launchCover: String?,
    val onlineEntries: Map<String, String>
)
