package offline.module.context

import com.ixmeto.offlinemodule.ModuleContext
import com.ixmeto.offlinemodule.OfflineModule
import kotlinx.coroutines.CoroutineScope

/**
 * The context that OfflineModule.of hands out; all behaviour is in ModuleContext.
 */
class ModuleContextImpl(offlineModule: OfflineModule, coroutineScope: CoroutineScope) :
    ModuleContext(offlineModule, coroutineScope)
