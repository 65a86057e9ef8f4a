/*
 * Downloads a URL into a download folder under the app cache through DownloadUtil. Without a
 * success callback, it shows the saved path in a long toast and posts it on the
 * ON_FILE_DOWNLOAD_SUCC LiveDataBus channel. With a callback, only the callback gets the path.
 */
package com.braranor.web_container.util

import com.blankj.utilcode.util.ToastUtils
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.talderex.lib_offline_res_match.util.DownloadUtil
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

object ImageSaveUtil {

    fun download(
        url: String,
        succCallback: ((path: String) -> Unit)? = null
    ) {
        val path: String = ContextDep.context().cacheDir.absoluteFile.toString() + "/ume/download"
        val downloadUtil = DownloadUtil.get()
        // If DownloadUtil.get() returns null, nothing is downloaded and no toast or callback
        // follows.
        downloadUtil?.download(url, path, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess(path: String, contentType: String) {
                if (succCallback == null) {
                    ToastUtils.showLong("下载成功，文件保存在 ${path}")
                    LiveDataBus.get().getAliveOwnerChannel<String>(LiveDataConst.ON_FILE_DOWNLOAD_SUCC)
                        .postValue(path)
                } else {
                    succCallback.invoke(path)
                }
            }

            override fun onDownloading(progress: Int) {}

            // Failures show a toast whether or not a callback was given, and the callback is never
            // told.
            override fun onDownloadFailed(e: String) {
                ToastUtils.showLong("下载失败")
            }
        })
    }
}
