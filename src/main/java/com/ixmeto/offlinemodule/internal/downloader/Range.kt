package com.ixmeto.offlinemodule.internal.downloader

/**
 * One part of a range download: [contentLength] bytes from [startOffset], [current] written so far.
 */
internal data class Range(val startOffset: Long, val contentLength: Long, var current: Long)
