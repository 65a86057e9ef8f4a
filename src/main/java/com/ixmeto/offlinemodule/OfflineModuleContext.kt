/*
 * Builds a ModuleContextImpl for this module, bound to the given coroutine scope.
 */
package com.ixmeto.offlinemodule

import kotlinx.coroutines.CoroutineScope
import offline.module.context.ModuleContextImpl

inline fun OfflineModule.of(coroutineScope: CoroutineScope): ModuleContext = ModuleContextImpl(
    offlineModule = this,
    coroutineScope = coroutineScope
)
