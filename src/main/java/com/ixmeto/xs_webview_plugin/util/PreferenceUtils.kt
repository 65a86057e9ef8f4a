/*
 * Reads and writes strings in the "FlutterSharedPreferences" file. init must run before any get or
 * put, or the lateinit field throws. Keys are stored exactly as given, so callers supply any
 * prefix themselves.
 */
package com.ixmeto.xs_webview_plugin.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 与Flutter的shared_preferences共用的存储：键带"flutter."前缀，Dart侧可以读到
 */
object PreferenceUtils {

    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String? = preferences.getString(key, null)

    /** 同步写入，返回时已经落盘 */
    fun putStringImmediately(key: String, value: String) {
        preferences.edit().putString(key, value).commit()
    }
}
