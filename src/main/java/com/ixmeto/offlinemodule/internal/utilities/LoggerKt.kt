@file:JvmName("LoggerKt")

package com.ixmeto.offlinemodule.internal.utilities

/**
 * Debug goes to logcat only; log and report also write to the file.
 */
internal fun debug(tag : String, s: String?) = Logger.d(tag, s )
internal fun log(tag : String, s: String?) = Logger.w(tag,s)
/**
 * Report marks the entry as an error, which starts an upload.
 */
internal fun report(tag : String, s: String?) = Logger.e(tag,s)
