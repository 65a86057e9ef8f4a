package com.ixmeto.offlinemodule.internal.data.loader

import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.internal.data.cleaner.Cleaner
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.LocalDataSource
import com.ixmeto.offlinemodule.internal.utilities.confirmInstalled
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import java.util.Collections

/**
 * Holds a module's load state and the module it currently serves; subclasses run the load.
 */
internal abstract class Loader(
    protected val offlineModule: OfflineModule,
    protected val coroutineScope: CoroutineScope
) {
    var loaderJob: Job? = null

    /**
     * Volatile because it is written by the loading code and read elsewhere, for example in
     * getCandidateModule's flow on IO.
     */
    @Volatile
    private var currentModule: MppManifest? = null

    /**
     * Every state is kept in order for collectors; a late collector gets the latest one.
     */
    private val loadState = MutableSharedFlow<LoadState>(
        replay = 1,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    ).apply { tryEmit(LoadState.IDLE) }

    /**
     * Needs a Job in the scope; without one, this hook never removes the module from
     * activeModules.
     */
    init {
        // A module stays active while the scope that loaded it lives
        coroutineScope.coroutineContext[Job]?.invokeOnCompletion { currentModule?.let { activeModules.remove(it) } }
    }

    /**
     * Runs the load and reports through notifyProgress, notifyFailed and notifySucceed.
     */
    abstract fun load(loadMode: LoadMode)

    fun state(): Flow<LoadState> = loadState

    /**
     * tryEmit never suspends; with 64 extra slots and DROP_OLDEST, a slow collector loses the
     * oldest states instead of holding up the loader.
     */
    protected fun notifyProgress(progress: Int, progressDesc: String) {
        loadState.tryEmit(LoadState.LOADING(progress, progressDesc))
    }

    protected fun notifyFailed(failedReason: FailedReason) {
        log(TAG, "notifyFailed -> ${failedReason.message}")
        loadState.tryEmit(LoadState.Failed(failedReason))
    }

    protected fun notifySucceed(mppManifest: MppManifest) {
        log(TAG, "notifySucceed -> $mppManifest")
        // The module is set before Succeed is emitted, so a collector that sees Succeed finds it;
        // cleaning runs last, once the new module is already protected.
        setCurrentModule(mppManifest)
        loadState.tryEmit(LoadState.Succeed)
        // Older versions past the cache limit go, the one just loaded stays (isActiveModule)
        Cleaner.cleanInstallDir(mppManifest)
    }

    /**
     * A newer installed version of the module than the one being served (a background download
     * that finished).
     */
    fun getCandidateModule(): Flow<MppManifest> = LocalDataSource.getModuleInfoFlow(
        offlineModule.moduleId,
        offlineModule.envName ?: "",
        offlineModule.moduleVersion
    ).mapNotNull { list ->
        val current = currentModule ?: return@mapNotNull null
        // Nothing is emitted until a module is served; after that, the first installed entry
        // counts only when its md5 differs from the served one.
        list.firstOrNull { it.confirmInstalled() }?.takeIf { it.md5 != current.md5 }
    }.flowOn(Dispatchers.IO)

    fun getCurrentModule(): MppManifest? = currentModule

    /**
     * Serves the latest installed version from now on (after the page accepted an update).
     */
    fun refresh(): MppManifest? {
        // When nothing is found, the current module stays and is returned unchanged.
        LocalDataSource.getModuleInfo(offlineModule)?.let { setCurrentModule(it) }
        return currentModule
    }

    /**
     * The old module leaves activeModules before the new one is added, so each loader protects
     * exactly one module.
     */
    private fun setCurrentModule(mppManifest: MppManifest) {
        currentModule?.let { activeModules.remove(it) }
        currentModule = mppManifest
        activeModules.add(mppManifest)
    }

    companion object {
        private const val TAG = "Loader"

        /**
         * The modules that loaders are serving, which the cleaner must keep.
         */
        private val activeModules: MutableList<MppManifest> = Collections.synchronizedList(mutableListOf())

        /**
         * Both equals and md5 must match.
         */
        fun isActiveModule(mppManifest: MppManifest?): Boolean =
            mppManifest != null && activeModules.any { it == mppManifest && it.md5 == mppManifest.md5 }
    }
}
