package com.talderex.lib_offline_res_match.util

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * 描述：工具类
 *
 */
object InputStreamReaderUtil {

    /**
     * 读取inputstream获取data
     * @param inputStream : InputStream
     */
    fun readDataFromInputStream(inputStream: InputStream?): String {
        // Each 64-byte chunk is decoded on its own, so a multi-byte UTF-8 character split across
        // two reads decodes as replacement characters.
        var tempStr: String
        var resBuilder = ""
        val bis = BufferedInputStream(inputStream)
        val bytes = ByteArray(64)
        var b: Int = 0
        try {
            // 第一次读取的字节个数
            b = bis.read(bytes)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // A read that throws leaves b at its previous value, so the loop re-appends the last chunk
        // and keeps retrying.
        while (b != -1) {
            // 读取缓冲区内的数据
            try {
                tempStr = String(bytes, 0, b, Charset.forName("utf-8"))
                resBuilder += tempStr
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            try {
                b = bis.read(bytes)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        try {
            // Closing the buffered stream also closes the caller's inputStream.
            bis.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return resBuilder
    }
}
