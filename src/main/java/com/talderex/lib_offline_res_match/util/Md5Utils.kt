/*
 * Hashes a string's UTF-8 bytes with MD5; toHex writes each byte as two lowercase hex digits, 32
 * in all.
 */
package com.talderex.lib_offline_res_match.util

import java.security.MessageDigest

/**
 * 字符串的md5（小写16进制），用作文件名
 */
object Md5Utils {

    fun getMD5(content: String): String = toHex(MessageDigest.getInstance("MD5").digest(content.toByteArray()))

    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
