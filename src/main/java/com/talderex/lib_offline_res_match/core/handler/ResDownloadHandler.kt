/*
 * Downloads the package archive into the shared temp directory as projectName.zip and moves the
 * chain forward from the download callbacks. On success it stores the saved path on the package
 * and advances; on failure it logs and ends the run with false. Progress values are passed to
 * onProcess, which may publish them to the web loading indicator.
 */
package com.talderex.lib_offline_res_match.core.handler

import com.talderex.lib_offline_res_match.bean.RefreshBean
import com.talderex.lib_offline_res_match.consts.PromptStyle
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.talderex.lib_offline_res_match.util.DownloadUtil
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

/**
 * 下载资源到本地
 * */
class ResDownloadHandler : ResHandler() {

    override fun handle(chain: ResHandlerChain) {
        val pkg = chain.pkg
        // If DownloadUtil.get() returns null, the safe call skips the download and no callback
        // fires, so the chain neither advances nor ends.
        DownloadUtil.get()?.download(pkg.downloadPath, OfflinePkgSaveSpUtil.tempDir, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(path: String, contentType: String) {
                // localPath is where the unzip step reads the archive from, so it must be set
                // before advancing.
                pkg.localPath = path
                callNextHandler(chain)
            }

            override fun onDownloading(progress: Int) {
                onProcess(chain, progress)
            }

            override fun onDownloadFailed(eStr: String) {
                ResUpdateController.log("下载失败-$eStr")
                endProcess(chain, false)
            }
        }, "${pkg.manifest.projectName}.zip")
    }

    override fun onProcess(chain: ResHandlerChain, progress: Int) {
        val updateStrategy = chain.pkg.manifest.updateStrategy
        // A missing update strategy counts as silent, and in silent mode no progress is published.
        if ((updateStrategy?.promptStyle
                        ?: PromptStyle.SILENCE.value) == PromptStyle.SILENCE.value
        ) {
            return
        }
        // The loading flag stays true until progress reaches exactly 100, e.g. 42 posts (true,
        // entryURL, "42%") and 100 posts (false, entryURL, "100%").
        LiveDataBus.get().getDefaultChannel<RefreshBean>(LiveDataConst.WEB_FRAGMENT_LOADING_TOGGLE)
            .postValue(RefreshBean(progress != 100, chain.pkg.manifest.entryURL, "$progress%"))
    }

}
