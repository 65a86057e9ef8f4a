/*
 * States of a module download, plus checks that group them. IDLE counts as neither started nor
 * ended.
 */
package com.ixmeto.offlinemodule.internal.downloader

internal enum class DownloadState {
    IDLE, Pending, Downloading, Stopped, Succeed, Failed;

    /** Queued or running, so it can be stopped. */
    val isStarted: Boolean get() = this == Pending || this == Downloading
    val isFailed: Boolean get() = this == Failed
    val isSucceed: Boolean get() = this == Succeed
    /**
     * Stopped, Succeed and Failed are the terminal states.
     */
    val isEnd: Boolean get() = this == Stopped || this == Succeed || this == Failed
}
