/*
 * One kept log line: its text and its severity level.
 */
package com.ixmeto.library.utils

data class LogEntry(val message: String, val level: LogLevel)
