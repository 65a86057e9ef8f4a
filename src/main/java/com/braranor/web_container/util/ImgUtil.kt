/*
 * Makes downscaled JPEG copies of image files in a cacheImg folder under the app cache. Each
 * public method first decodes only the image bounds and picks a power-of-two sample factor from
 * them. It then decodes the pixels at that reduced size and writes them as a quality-80 JPEG named
 * after the source file. compressImg aims at about 800 pixels and returns the target path even
 * when decoding fails. compressImgForThumb aims at 300 or 1300 pixels and returns an empty string
 * when decoding fails.
 */
package com.braranor.web_container.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.talderex.lib_offline_res_match.context.ContextDep
import java.io.File
import java.io.FileOutputStream

object ImgUtil {
    /**
     * The context is fetched lazily on first use, so ContextDep must be ready before the first
     * compression call.
     */
    private val mContext: Context by lazy { ContextDep.context() }

    fun compressImg(filePath: String): String {
        val srcFile = File(filePath)
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true //只读边,不读内容
        BitmapFactory.decodeFile(filePath, newOpts)
        val w = 800
        val h = 800
        // For a 4000x3000 image the halves are 2000 and 1500; the factor doubles once to 2 and
        // stops at 750 < 800, so the bitmap decodes at about 2000x1500.
        val be = calculateInSampleSize(newOpts, w, h)
        newOpts.inSampleSize = be
        newOpts.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(filePath, newOpts)
        val cacheImgPath: String = mContext.cacheDir.absolutePath + "/cacheImg/"
        val cacheImgDirFile = File(cacheImgPath)
        if (!cacheImgDirFile.exists()) {
            cacheImgDirFile.mkdirs()
        }
        // The output keeps only the source base name plus .jpg, so sources with the same base name
        // share one cache file and the later one overwrites the earlier.
        val cacheImgTargetPath: String = cacheImgPath + srcFile.nameWithoutExtension + ".jpg"
        // If decoding fails, nothing is written but the path is still returned, so the file there
        // may be missing or left over from an earlier call.
        if (bitmap != null) {
            compressBmpToFile(bitmap, File(cacheImgTargetPath))
        }
        return cacheImgTargetPath
    }

    fun compressImgForThumb(filePath: String, ifHighQuality: Boolean = false): String {
        val srcFile = File(filePath)
        val newOpts = BitmapFactory.Options()
        newOpts.inJustDecodeBounds = true //只读边,不读内容
        BitmapFactory.decodeFile(filePath, newOpts)
        // High quality aims at about 1300 pixels; otherwise the target is about 300, which gives a
        // larger sample factor and a smaller bitmap.
        if (ifHighQuality) {
            val w = 1300
            val h = 1300
            val be = calculateInSampleSize(newOpts, w, h)
            newOpts.inSampleSize = be
        } else {
            val w = 300
            val h = 300
            val be = calculateInSampleSize(newOpts, w, h)
            newOpts.inSampleSize = be
        }
        newOpts.inJustDecodeBounds = false
        val bitmap = BitmapFactory.decodeFile(filePath, newOpts)
        val cacheImgPath: String = mContext.cacheDir.absolutePath + "/cacheImg/"
        val cacheImgDirFile = File(cacheImgPath)
        if (!cacheImgDirFile.exists()) {
            cacheImgDirFile.mkdirs()
        }
        val cacheImgTargetPath: String = cacheImgPath + srcFile.nameWithoutExtension + ".jpg"
        if (bitmap != null) {
            compressBmpToFile(bitmap, File(cacheImgTargetPath))
        } else {
            // Unlike compressImg, a failed decode here returns an empty string instead of the
            // path.
            return ""
        }
        return cacheImgTargetPath
    }

    /**
     * For a 1000x700 image against 800x800, the outer check passes because the width is over 800,
     * but half the height is 350, below 800, so the loop never runs and the result is 1; zero or
     * negative bounds also give 1.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth
            ) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Write errors are only printed and the caller is not told; the stream is closed in finally
     * whether or not compress succeeded.
     */
    private fun compressBmpToFile(bmp: Bitmap, file: File) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            //第一个参数 ：图片格式，第二个参数： 图片质量，100为最高，0为最差  ，第三个参数：输出流
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)
            fos.flush()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fos?.close()
        }
    }
}
