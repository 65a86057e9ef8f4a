package com.ixmeto.offlinemodule.internal.downloader

import com.ixmeto.offlinemodule.internal.utilities.ratio

internal class Progress {
    /**
     * Both sizes start at 0, which isComplete reads as not complete.
     */
    var downloadSize: Long = 0L
    var totalSize: Long = 0L
    var isChunked: Boolean = false

    /**
     * A chunked body has no known size (-1), so it never reads as complete.
     */
    val isComplete: Boolean get() = totalSize > 0 && downloadSize >= totalSize

    /**
     * 0 to 100, e.g. 33.33.
     */
    fun percent(): Double = ratio(downloadSize, totalSize)

    override fun toString() = "Progress(downloadSize=$downloadSize, totalSize=$totalSize, isChunked=$isChunked)"
}
