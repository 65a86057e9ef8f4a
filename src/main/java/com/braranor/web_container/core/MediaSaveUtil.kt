package com.braranor.web_container.core

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore
import java.io.File

/**
 * 把保存的视频登记到系统相册
 */
object MediaSaveUtil {

    fun insertIntoMediaStore(context: Context, isVideo: Boolean, file: File, createTime: Long) {
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.TITLE, file.name)
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.DATE_ADDED, createTime / 1000)
        values.put(MediaStore.MediaColumns.SIZE, file.length())
        values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        val uri = if (isVideo) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        } else {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        context.contentResolver.insert(uri, values)
    }

    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }
}
