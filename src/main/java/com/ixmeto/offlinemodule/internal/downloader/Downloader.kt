package com.ixmeto.offlinemodule.internal.downloader

import kotlinx.coroutines.channels.SendChannel
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Writes a module zip from the server's response; progress is asked through [actor].
 */
internal interface Downloader {

    /**
     * Callers ask for progress by sending a QueryProgress here, not by reading fields directly.
     */
    var actor: SendChannel<QueryProgress>

    suspend fun currentProgress(): Progress

    suspend fun download(response: Response<ResponseBody>)
}
