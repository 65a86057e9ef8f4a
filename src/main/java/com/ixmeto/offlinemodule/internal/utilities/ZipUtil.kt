package com.ixmeto.offlinemodule.internal.utilities

import java.io.File
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * Unzips a built-in module from assets; false when it fails.
 */
internal fun InputStream.unzipFile(destDir: String): Boolean = runCatching {
    unzipTo(File(destDir))
}.onFailure {
    log("unzipFile", "failed! ${it.message}")
}.isSuccess

/**
 * Unzips a downloaded module; throws when it fails.
 */
internal fun File.unzip(destDir: File) {
    // The file stream is closed after unzipping; errors pass to the caller.
    inputStream().use { it.unzipTo(destDir) }
}

private fun InputStream.unzipTo(destDir: File) {
    val zip = ZipInputStream(this)
    var entry = zip.nextEntry
    while (entry != null) {
        val target = File(destDir, entry.name)
        if (entry.isDirectory) {
            target.mkdirs()
        } else {
            // Parent folders are made first, because a file entry can come before its folder entry
            // or without one.
            target.parentFile?.mkdirs()
            target.outputStream().use { zip.copyTo(it) }
        }
        entry = zip.nextEntry
    }
}
