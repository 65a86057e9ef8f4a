/*
 * Pairs a module manifest, possibly null, with its found and missed resource URLs.
 */
package com.ixmeto.offlinemodule

import com.ixmeto.offlinemodule.internal.data.model.MppManifest

data class ModuleInfo(
    val mppManifest: MppManifest?,
    val activeResourceMap: Map<String, String>? = null,
    val inactiveResourceUrl: Set<String>? = null
)
