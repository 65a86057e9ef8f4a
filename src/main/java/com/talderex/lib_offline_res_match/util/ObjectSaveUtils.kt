/*
 * Saves one object by Java serialization to a private file in the app's internal storage, and
 * reads it back by the same name; DYNAMIC_RES_KEY is one such name. Both methods catch exceptions,
 * so a failed save gives the caller no sign and a failed read returns null.
 */
package com.talderex.lib_offline_res_match.util

import android.content.Context
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 描述：对object的保存于获取
 */
object ObjectSaveUtils {

    const val DYNAMIC_RES_KEY = "dynamicResBeanKey"

    /**
     * 对象的保存
     *
     * @param context
     * @param name
     * @param obj
     */
    fun saveObject(context: Context, name: String?, obj: Any?) {
        var fileOutputStream: FileOutputStream? = null
        var objectOutputStream: ObjectOutputStream? = null
        try {
            // MODE_PRIVATE replaces any existing file of this name, so each save keeps only the
            // latest object.
            fileOutputStream = context.openFileOutput(name, Context.MODE_PRIVATE)
            objectOutputStream = ObjectOutputStream(fileOutputStream)
            // writeObject needs obj and everything it refers to to be Serializable; otherwise the
            // exception is caught and printed.
            objectOutputStream.writeObject(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fileOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                objectOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 对象的获取
     *
     * @param context
     * @param name
     * @return 读取失败时为null
     */
    fun getObject(context: Context, name: String?): Any? {
        var fileInputStream: FileInputStream? = null
        var objectInputStream: ObjectInputStream? = null
        var `object`: Any? = null
        try {
            fileInputStream = context.openFileInput(name)
            objectInputStream = ObjectInputStream(fileInputStream)
            // The result is untyped, and callers cast it to the saved type. A missing file, a
            // class mismatch or a corrupt stream all leave it null.
            `object` = objectInputStream.readObject()
        } catch (e: Exception) {
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                objectInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return `object`
    }
}
