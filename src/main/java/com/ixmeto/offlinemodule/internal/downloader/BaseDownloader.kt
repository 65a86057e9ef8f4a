/*
 * Holds the download target and its shadow file for one manifest, and prepares a download by
 * checking an existing file against the manifest's MD5. The download and total sizes it records
 * are read through an actor that answers progress queries one at a time. prepareDownload must run
 * before progress queries report real sizes; until then they report zeros and false.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.MD5
import com.ixmeto.offlinemodule.internal.utilities.contentLength
import com.ixmeto.offlinemodule.internal.utilities.downloadDir
import com.ixmeto.offlinemodule.internal.utilities.downloadFile
import com.ixmeto.offlinemodule.internal.utilities.isChunked
import com.ixmeto.offlinemodule.internal.utilities.log
import com.ixmeto.offlinemodule.internal.utilities.recreate
import com.ixmeto.offlinemodule.internal.utilities.shadow
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File

@ObsoleteCoroutinesApi
internal abstract class BaseDownloader(
    val mppManifest: MppManifest,
    val coroutineScope: CoroutineScope
) : Downloader {

    /**
     * Both paths are derived once from the manifest at construction; the shadow file is recreated
     * whenever a download starts from scratch.
     */
    val downloadFile = mppManifest.downloadFile()
    val downloadShadowFile: File = downloadFile.shadow()
    private val progress = Progress()

    // QueryProgress Actor
    override var actor: SendChannel<QueryProgress> = GlobalScope.actor(Dispatchers.Default) {
        for (query in channel) {
            val deferred = query.completableDeferred
            progress.downloadSize = downloadSize
            progress.totalSize = totalSize
            progress.isChunked = isChunked
            deferred.complete(progress)
        }
    }

    var downloadSize = 0L

    private var totalSize = 0L

    private var isChunked = false

    /**
     * Suspends twice: once until the actor accepts the query, then until it completes the
     * deferred.
     */
    override suspend fun currentProgress(): Progress {
        val completable = CompletableDeferred<Progress>()
        val query = QueryProgress(completable)
        actor.send(query)
        return completable.await()
    }

    /**
     * Returns true when bytes must still be fetched. For example, an existing file whose MD5
     * matches sets both sizes to the response's content length and returns false; a missing or
     * mismatched file leaves downloadSize at 0 and returns true.
     */
    fun prepareDownload(response: Response<ResponseBody>): Boolean {
        var exist = false
        val chunked = response.isChunked()
        val contentLength = response.contentLength()
        mppManifest.downloadDir().let {
            // The directory is created before any file checks, so the shadow file can be recreated
            // inside it.
            if (!it.exists() || !it.isDirectory) {
                it.mkdirs()
            }
        }
        if (downloadFile.exists()) {
            if (mppManifest.md5 == MD5.getMD5(downloadFile)) {
                exist = true
                log("Downloader", "md5 matched, already downloaded")
            } else {
                log("Downloader", "md5 not matched, continue downloaded")
                downloadFile.delete()
                downloadShadowFile.recreate()
            }
        } else {
            downloadShadowFile.recreate()
        }
        if (exist) {
            downloadSize = contentLength
            totalSize = contentLength
            isChunked = chunked
        } else {
            totalSize = contentLength
            downloadSize = 0L
            isChunked = chunked
        }
        return !exist
    }

}
