/*
 * Copies the response body into the shadow file in 8 KiB reads and then renames it to the final
 * file. prepareDownload decides whether anything is written, and the response is closed whatever
 * happens.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.closeQuietly
import com.ixmeto.offlinemodule.internal.utilities.log
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * For servers without range support: the probe response's body is the whole file, streamed into
 * the shadow file and renamed when complete.
 */
internal class NormalDownloader(mppManifest: MppManifest, coroutineScope: CoroutineScope) :
    BaseDownloader(mppManifest, coroutineScope) {

    override suspend fun download(response: Response<ResponseBody>) {
        log(TAG, "download start")
        try {
            if (prepareDownload(response)) {
                // The !! throws if the response has no body, and the finally block still closes
                // the response.
                response.body()!!.byteStream().use { input ->
                    downloadShadowFile.outputStream().use { output ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var length = input.read(buffer)
                        while (length != -1) {
                            output.write(buffer, 0, length)
                            // The count grows after every read, so progress queries see partial
                            // totals; for example, three full reads give 24576.
                            downloadSize += length
                            length = input.read(buffer)
                        }
                    }
                }
                // This line is reached only after the whole stream has been copied. An exception
                // during the copy skips it and leaves the partial shadow file in place.
                downloadShadowFile.renameTo(downloadFile)
            }
        } finally {
            response.closeQuietly()
        }
        log(TAG, "download end")
    }

    companion object {
        const val TAG = "NormalDownloader"
        const val BUFFER_SIZE = 8 * 1024
    }
}
