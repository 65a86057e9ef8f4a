package com.talderex.lib_offline_res_match.util

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import com.talderex.lib_offline_res_match.consts.CommConst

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
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // 64-byte reads stays whole.
        val resBytes = ByteArrayOutputStream()
        var resBuilder = ""
        val bis = BufferedInputStream(inputStream)
        val bytes = ByteArray(64)
        var b: Int = 0
        try {
            // 第一次读取的字节个数
            b = bis.read(bytes)
        } catch (e: IOException) {
            e.printStackTrace()
            b = -1
        }

        // A read that throws ends the loop, with what was read so far.
        while (b != -1) {
            // 读取缓冲区内的数据
            resBytes.write(bytes, 0, b)

            try {
                b = bis.read(bytes)
            } catch (e: IOException) {
                e.printStackTrace()
                b = -1
            }
        }
        try {
            resBuilder = String(resBytes.toByteArray(), Charset.forName(CommConst.COMM_ENCODING))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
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
