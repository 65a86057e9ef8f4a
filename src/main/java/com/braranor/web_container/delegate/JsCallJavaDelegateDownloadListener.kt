/*
 * Relays download results onto the LiveDataBus channel ON_FILE_DOWNLOAD_SUCC: a success posts the
 * saved path and a failure posts an empty string, so both outcomes arrive on one channel.
 */
package com.braranor.web_container.delegate

import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.talderex.lib_offline_res_match.util.DownloadUtil
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

class JsCallJavaDelegateDownloadListener : DownloadUtil.OnDownloadListener {

    override fun onDownloading(progress: Int) {
    }

    override fun onDownloadSuccess(path: String, contentType: String) {
        LiveDataBus.get().getAliveOwnerChannel<String>(LiveDataConst.ON_FILE_DOWNLOAD_SUCC).postValue(path)
    }

    /**
     * The error text e is not forwarded, so subscribers only see an empty path.
     */
    override fun onDownloadFailed(e: String) {
        LiveDataBus.get().getAliveOwnerChannel<String>(LiveDataConst.ON_FILE_DOWNLOAD_SUCC).postValue("")
    }

}
