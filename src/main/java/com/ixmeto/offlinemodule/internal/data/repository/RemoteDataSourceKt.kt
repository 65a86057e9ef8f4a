@file:JvmName("RemoteDataSourceKt")

package com.ixmeto.offlinemodule.internal.data.repository

import com.ixmeto.offlinemodule.internal.data.model.MppManifest

/**
 * Server response codes that getModuleInfo maps to the marker manifests below.
 */
internal const val MODULE_NOT_REGISTERED_CODE = 1002

internal const val MODULE_UNAVAILABLE_CODE = 1003

/**
 * Shared singletons: callers can test by identity, and any change to them is seen by every caller.
 */
internal val notRegisteredModule =
    MppManifest(false, "notRegistered", "notRegistered", "", "notRegistered", "notRegistered", "", -1, "", emptyMap(), emptyMap())

internal val unavailableModule =
    MppManifest(false, "unavailable", "unavailable", "", "unavailable", "unavailable", "", -1, "", emptyMap(), emptyMap())
