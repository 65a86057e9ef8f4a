/*
 * File helpers used around downloads: memory-mapping a file region, resetting a file or directory,
 * moving a finished file into place and checking age or size. Mapped buffers and RandomAccessFile
 * both open the file read-write.
 */
package com.ixmeto.offlinemodule.internal.utilities

import java.io.File
import java.io.RandomAccessFile
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel

/**
 * Three days, in milliseconds.
 */
internal const val THREE_DAYS = 3 * 24 * 60 * 60 * 1000L

internal fun File.channel(): FileChannel {
    return RandomAccessFile(this, "rw").channel
}

internal fun File.cleanDirectory(): File {
    deleteRecursively()
    return ensureDirectory()
}

internal fun File.ensureDirectory(): File {
    if (!exists()) mkdirs()
    return this
}

/**
 * Age is taken from lastModified and compared in milliseconds.
 */
internal fun File.isExpired(maxAge: Long) = isFile && exists() && System.currentTimeMillis() - lastModified() > maxAge

internal fun File.isLegalFile() = exists() && isFile && length() > 0

internal fun File.mappedByteBuffer(
    position: Long,
    size: Long
): MappedByteBuffer {
    val channel = channel()
    val map = channel.map(FileChannel.MapMode.READ_WRITE, position, size)
    // Closing the channel leaves the returned mapping usable.
    channel.closeQuietly()
    return map
}

internal fun File.mv(targetFile: File): Boolean {
    // Any existing target is removed first, and the result of renameTo is returned.
    if (targetFile.exists()) targetFile.delete()
    return renameTo(targetFile)
}

internal fun File.recreate(size: Long = 0L) {
    delete()
    // Throws IllegalStateException if the file cannot be created anew.
    check(createNewFile()) { "File create failed!" }
    setLength(size)
}

internal fun File.setLength(size: Long = 0L) {
    RandomAccessFile(this, "rw").use { it.setLength(size) }
}

/**
 * A sibling path with ".download" appended to the canonical path.
 */
internal fun File.shadow(): File = File("$canonicalPath.download")
