package app.common.webview.listener

import com.ixmeto.offlinemodule.ResourceResult

/** Finds the offline copy of a resource the page requests; a result without a resource means none. */
interface OfflineFindResListener {
    /**
     * Runs once for every request the page makes. A result with a null resource lets the request
     * go to the network.
     */
    fun findResource(url: String): ResourceResult
}
