/*
 * Wraps an OfflineModule with a lazily built ModuleLoader and resolves resource URLs against the
 * loader's current manifest. load, state, candidateModule, currentModule and refresh pass through
 * to the loader. getModuleRes reads the url cache first, then asks OfflineModuleRepository,
 * caching each non-empty hit and recording misses that look like file paths. refresh empties both
 * collections before reloading, so no entry from the old manifest survives. ModuleInfo receives
 * these live collections themselves, so it sees later additions.
 */
package com.ixmeto.offlinemodule

import com.ixmeto.offlinemodule.internal.data.loader.LoadState
import com.ixmeto.offlinemodule.internal.data.loader.ModuleLoader
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.data.repository.OfflineModuleRepository
import com.ixmeto.offlinemodule.internal.utilities.debug
import com.ixmeto.offlinemodule.internal.utilities.getCharsetName
import com.ixmeto.offlinemodule.internal.utilities.getMimeType
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.ConcurrentHashMap

abstract class ModuleContext(
    private val offlineModule: OfflineModule,
    private val coroutineScope: CoroutineScope
) {
    init {
        log(TAG, offlineModule.toString())
    }

    /**
     * Built on first use, so constructing the context starts no loader until a method needs one.
     */
    private val moduleLoader: ModuleLoader by lazy { ModuleLoader(offlineModule, coroutineScope) }
    private val inactiveResourceUrl: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Maps a requested url to the resource string the repository returned; only non-empty results
     * are stored.
     */
    private val activeResourceMap = ConcurrentHashMap<String, String>()

    companion object {
        private const val TAG = "ModuleContext"
    }

    /**
     * Returns this so a call can be chained, e.g. module.of(scope).load().
     */
    fun load(loadMode: LoadMode = LoadMode.REMOTE_FIRST): ModuleContext {
        moduleLoader.load(loadMode)
        return this
    }

    fun moduleId(): String = offlineModule.moduleId

    fun state(): Flow<LoadState> = moduleLoader.state()

    fun candidateModule(): Flow<MppManifest> = moduleLoader.getCandidateModule()

    fun currentModule(): ModuleInfo {
        return ModuleInfo(
            mppManifest = moduleLoader.getCurrentModule(),
            activeResourceMap = activeResourceMap,
            inactiveResourceUrl = inactiveResourceUrl
        )
    }

    fun refresh(): ModuleInfo {
        activeResourceMap.clear()
        inactiveResourceUrl.clear()
        return ModuleInfo(
            mppManifest = moduleLoader.refresh(),
            activeResourceMap = activeResourceMap,
            inactiveResourceUrl = inactiveResourceUrl
        )
    }

    fun getModuleRes(url: String): ResourceResult {
        debug(TAG, "getModuleRes -> url = $url")
        val resourceResult = ResourceResult(url = url)

        // A hit skips the repository entirely, even if the current manifest has changed since,
        // until refresh clears the map.
        val result: String? = if (activeResourceMap[url] != null) {
            activeResourceMap[url]
        } else {
            OfflineModuleRepository.findModuleResource(
                url,
                moduleLoader.getCurrentModule()
            ).also {
                if (!it.isNullOrEmpty()) {
                    activeResourceMap[url] = it
                } else if (url.substringAfterLast("/").contains('.')) {
                    inactiveResourceUrl.add(url)
                }
            }
        }

        resourceResult.resource = result

        // Encoding and mime type are derived from the resource string and stay null when nothing
        // was found.
        if (!result.isNullOrEmpty()) {
            resourceResult.apply {
                encoding = getCharsetName(result)
                mimeType = getMimeType(result)
            }
        }

        debug(TAG, "getModuleRes -> result = $resourceResult")

        return resourceResult
    }
}
