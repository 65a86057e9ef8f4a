/*
 * Downloads an image through Glide, copies the cached file into the app cache directory under a
 * random numeric name, and returns the new file's path.
 */
package com.braranor.web_container.util

import android.content.Context
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.random.Random

object FileSaveUtil {

    @Throws(IOException::class, InterruptedException::class, ExecutionException::class)
    fun saveImg(context: Context, url: String) :String{
        // get() blocks until Glide finishes, so this must run off the main thread; download
        // failures surface as the declared exceptions.
        val f = Glide.with(context).load(url).downloadOnly(500,500).get()
        // Keeps an extension only when the last dot follows the last slash: .../pic.png gives
        // .png, while .../v1.2/pic gives none.
        val filetype = if (url.lastIndexOf(".") > url.lastIndexOf("/")) url.substring(url.lastIndexOf(".")) else ""
        val filename = Random.nextInt(999999999).toString()
        val mPath = "${context.cacheDir.absolutePath}/${filename}${filetype}"
        val mediaFile = File(mPath)
        if (!mediaFile.exists()) {
            mediaFile.parentFile.mkdirs()
            mediaFile.createNewFile() }
        copy(f, mediaFile)

        return mPath
    }

    /**
     * 文件拷贝
     * @param source
     * @param target
     */
    private fun copy(source: File, target: File) {
        // Errors are printed rather than thrown, so saveImg still returns the path even if the
        // copy stopped early.
        var fis: FileInputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = FileInputStream(source)
            fos = FileOutputStream(target)
            val buf = ByteArray(1024)
            var i = 0
            while (fis.read(buf).also { i = it } > 0) {
                fos.write(buf, 0, i)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fis?.close()
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
