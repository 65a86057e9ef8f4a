package com.ixmeto.library.utils

import android.util.Log

/**
 * The web SDK's log: written to logcat and kept for the log screen (LogActivity), which lists the
 * whole log or its errors.
 */
object XsLog {
    private const val TAG = "XsLog"

    /**
     * Adds lock the list; getDebugLog takes the same lock while filtering, which iteration needs.
     */
    private val entries: MutableList<LogEntry> = java.util.Collections.synchronizedList(mutableListOf())

    fun debug(message: String) {
        Log.d(TAG, message)
        entries.add(LogEntry(message, LogLevel.DEBUG))
    }

    /** Every entry whose text holds [filter]. */
    fun getDebugLog(filter: String): List<LogEntry> = synchronized(entries) { entries.filter { it.message.contains(filter) } }

    /**
     * Filters by text first, then by level. Entries are never removed, so the log grows for the
     * life of the process.
     */
    fun getErrorLog(filter: String): List<LogEntry> = getDebugLog(filter).filter { it.level == LogLevel.ERROR }
}
