/*
 * Downloads a response's content in parallel byte ranges into a memory-mapped shadow file, then
 * renames it to the final download file. After the base class prepares, the content length sets
 * how many equal ranges to use, one to five, and each range runs its own Range request on the IO
 * dispatcher. Each range writes only into its own mapped slice of the shadow file. All ranges
 * report bytes read to one actor, the only place that adds to downloadSize. The first response is
 * closed whether preparation or download succeeds or throws.
 */
package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.api.apiService
import com.ixmeto.offlinemodule.internal.data.model.MppManifest
import com.ixmeto.offlinemodule.internal.utilities.closeQuietly
import com.ixmeto.offlinemodule.internal.utilities.contentLength
import com.ixmeto.offlinemodule.internal.utilities.log
import com.ixmeto.offlinemodule.internal.utilities.mappedByteBuffer
import com.ixmeto.offlinemodule.internal.utilities.parallel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import okhttp3.ResponseBody
import retrofit2.Response

internal class RangeDownloader(mppManifest: MppManifest, coroutineScope: CoroutineScope) :
    BaseDownloader(mppManifest, coroutineScope) {

    /**
     * Filled by startDownload; each Range's current is advanced only by the coroutine downloading
     * that range.
     */
    private val ranges = mutableListOf<Range>()

    override suspend fun download(response: Response<ResponseBody>) {
        log(TAG, "download start")
        try {
            val isPrepared = prepareDownload(response)
            if (isPrepared) {
                startDownload(response)
            }
        } finally {
            response.closeQuietly()
        }
        log(TAG, "download end")
    }

    private suspend fun startDownload(response: Response<ResponseBody>) {
        val contentLength = response.contentLength()

        val rangeCount = determineRangeCount(contentLength)
        log(TAG, "startDownload -> rangeCount=$rangeCount")

        // The first range also takes the remainder so the ranges cover the whole content
        var initialOffset = 0L
        // rangeCount is at least 1, so the division is safe. Example: 1,000,001 bytes gives 2
        // ranges, 500,001 at offset 0 and 500,000 at offset 500,001.
        val firstContentLength = contentLength.rem(rangeCount) + contentLength.div(rangeCount)
        val nextContentLength = contentLength.div(rangeCount)
        for (i in 0 until rangeCount) {
            ranges.add(
                Range(
                    initialOffset,
                    if (i == 0) firstContentLength else nextContentLength,
                    0L
                )
            )
            initialOffset += if (i == 0) firstContentLength else nextContentLength
        }
        log(TAG, "startDownload -> ranges=$ranges")

        // A single actor consumes every progress message in turn, so the concurrent range
        // coroutines never update downloadSize at the same time.
        val progressChannel = coroutineScope.actor<Int> {
            channel.consumeEach { currentLength ->
                downloadSize += currentLength
            }
        }

        ranges.parallel(concurrency = rangeCount) { range ->
            download(range, mppManifest, progressChannel)
        }

        // Closed only after every range has finished, so the actor can still take in every
        // progress message already queued.
        progressChannel.close()

        // Renaming comes last, so the final file appears only once every range has been written.
        downloadShadowFile.renameTo(downloadFile)
    }

    private suspend fun download(
        range: Range,
        mppManifest: MppManifest,
        progressChannel: SendChannel<Int>
    ) = coroutineScope {
        val job = async(Dispatchers.IO) {
            val downloadPath = mppManifest.downloadPath!!

            // The end offset is inclusive. For example, start 500,001 with length 500,000 gives
            // bytes=500001-1000000.
            val rangeHeader =
                "bytes=${range.startOffset}-${range.startOffset + range.contentLength - 1}"

            val headers = mapOf("Range" to rangeHeader)

            val response = apiService.download(downloadPath, headers)

            val body = response.body()

            if (!response.isSuccessful || body == null) {
                // The exception fails this range's await and so ends its download call.
                throw RuntimeException("Request failed!")
            }

            body.use {
                body.byteStream().use {
                    val mappedByteBuffer = downloadShadowFile.mappedByteBuffer(
                        range.startOffset,
                        range.contentLength
                    )

                    val buffer = ByteArray(BUFFER_SIZE)
                    var currentLength = it.read(buffer)

                    // isActive stops the copy loop once this coroutine is cancelled.
                    while (isActive && currentLength != -1) {
                        mappedByteBuffer.put(buffer, 0, currentLength)
                        range.current += currentLength

                        // send can suspend until the actor accepts the message.
                        progressChannel.send(currentLength)

                        currentLength = it.read(buffer)
                    }
                }
            }
        }

        job.await()
    }

    /**
     * Examples: 300 KB gives 1 range, 1 MB gives 2, 3 MB gives 3, and 5 MB or more gives 5.
     */
    private fun determineRangeCount(contentLength: Long): Int = when {
        contentLength < ONE_CONNECTION_UPPER_LIMIT -> 1
        contentLength < TWO_CONNECTION_UPPER_LIMIT -> 2
        contentLength < THREE_CONNECTION_UPPER_LIMIT -> 3
        else -> {
            MAX_CONNECTION_COUNT
        }
    }

    companion object {
        const val TAG = "RangeDownloader"

        const val ONE_CONNECTION_UPPER_LIMIT = 512 * 1024L
        const val TWO_CONNECTION_UPPER_LIMIT = 2 * 1024 * 1024L
        const val THREE_CONNECTION_UPPER_LIMIT = 5 * 1024 * 1024L
        const val MAX_CONNECTION_COUNT = 5

        const val BUFFER_SIZE = 8 * 1024
    }
}
