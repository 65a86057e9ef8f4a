/*
 * Hashes a file's bytes with MD5 in 8 KB chunks, so a large file is never held whole, and returns
 * lowercase hex. A path that isn't a regular file gives "".
 */
package com.talderex.lib_offline_res_match.util

import java.io.File
import java.security.MessageDigest

/**
 * 文件的md5（小写16进制），文件不存在时为""
 */
object FileMd5Util {

    fun getFileMD5(file: File): String {
        if (!file.isFile) return ""
        val digest = MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buf = ByteArray(8192)
            var len = input.read(buf)
            while (len != -1) {
                digest.update(buf, 0, len)
                len = input.read(buf)
            }
        }
        return Md5Utils.toHex(digest.digest())
    }
}
