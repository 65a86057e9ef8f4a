package com.ixmeto.offlinemodule.internal.utilities

import java.io.File
import java.io.InputStream
import java.security.MessageDigest

/**
 * Lower-case hex MD5 of a module zip, as the module server gives it; null when it can't be read.
 */
internal object MD5 {

    /**
     * Any read or digest error gives null instead of an exception; the stream is not closed here.
     */
    fun getMD5(inputStream: InputStream, bufferSize: Int): String? = runCatching {
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteArray(bufferSize)
        var length = inputStream.read(buffer)
        while (length != -1) {
            digest.update(buffer, 0, length)
            length = inputStream.read(buffer)
        }
        // %02x keeps leading zeros, so the result is always 32 characters: byte 0x0a becomes "0a".
        digest.digest().joinToString("") { "%02x".format(it) }
    }.getOrNull()

    /**
     * Closes the file stream itself, unlike the InputStream overload.
     */
    fun getMD5(file: File): String? = runCatching { file.inputStream().use { getMD5(it, 8 * 1024) } }.getOrNull()
}
