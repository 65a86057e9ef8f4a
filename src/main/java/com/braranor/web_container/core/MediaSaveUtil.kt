/*
 * Adds a photo or video file to the shared media collection. From Android 10 a new entry goes into
 * the public Movies or Pictures folder and the file's bytes are copied into it. Earlier versions
 * point the entry at the existing path.
 */
package com.braranor.web_container.core

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

/**
 * 把保存的视频登记到系统相册
 */
object MediaSaveUtil {

    /**
     * Android 10起相册不接受文件路径(_data)：登记到公共目录并把文件内容写进去
     */
    fun insertIntoMediaStore(context: Context, isVideo: Boolean, file: File, createTime: Long) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.TITLE, file.name)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        // DATE_ADDED is in seconds, so a createTime of 5000 ms is stored as 5.
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000)
        values.put(MediaStore.MediaColumns.MIME_TYPE, if (isVideo) "video/mp4" else "image/jpeg")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, if (isVideo) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_PICTURES)
        } else {
            // Before Android 10 the entry names the file where it lies, so size and path come from
            // the file and nothing is copied.
            values.put(MediaStore.MediaColumns.SIZE, file.length())
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }
        val collection = if (isVideo) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // If insert returns no uri, the call ends with nothing written.
        val uri = context.contentResolver.insert(collection, values) ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both streams are closed by use, even if the copy throws.
            context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        }
    }

    fun scanFile(context: Context, path: String) {
        // Asks the media scanner to index the single path, without a mime type or a completion
        // callback.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
