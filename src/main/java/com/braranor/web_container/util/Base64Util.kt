/*
 * Converts between images and Base64 text using Android's Base64 with DEFAULT flags, which insert
 * line breaks. A file is encoded either as its raw bytes or as a downscaled JPEG thumbnail, and
 * decoding turns text back into a Bitmap. Most failures come back as null or an empty string, but
 * malformed input to base64ToBitmap makes Base64.decode throw.
 */
package com.braranor.web_container.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.text.TextUtils
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.roundToInt

/**
 * 将图片转换成Base64编码的字符串
 */
object Base64Util {
    /**
     * Returns null for a null or empty path and on any read error; the stream is closed in finally
     * either way.
     */
    fun imageToBase64(path: String?): String? {
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var input: InputStream? = null
        var data: ByteArray?
        var result: String? = null
        try {
            input = FileInputStream(path)
            data = ByteArray(input.available())
            input.read(data)
            result = Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 创建指定图片的缩略图，并将它转换成Base64编码的字符串
     */
    fun createImageThumbBase64(path: String): String {
        // Stays empty when the file cannot be decoded as a bitmap or encoding fails.
        var result = ""
        val bitmap = BitmapFactory.decodeFile(path)
        if (bitmap != null) {
            // Scales each side to 35 percent, e.g. 1000×800 becomes 350×280, and extractThumbnail
            // center-crops to that size.
            val width = 0.35.toFloat() * bitmap.width
            val height = 0.35.toFloat() * bitmap.height
            val thumb = ThumbnailUtils.extractThumbnail(bitmap, width.roundToInt(), height.roundToInt())
            val base64 = bitmapToBase64(thumb)
            if (base64 != null) {
                result = base64
            }
        }
        return result
    }

    /**
     * 将bitmap数据转换为Base64编码的字符串
     */
    private fun bitmapToBase64(bitmap: Bitmap?): String? {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                // JPEG at quality 100; JPEG stores no alpha channel.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (baos != null) {
                    baos.flush()
                    baos.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 将base64编码字符串转换成位图bitmap
     * @param {String} base64Data base64位图字符串
     * @return {Bitmap} bitmap
     */
    fun base64ToBitmap(base64Data: String?): Bitmap? {
        // 解码为字节数组
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
