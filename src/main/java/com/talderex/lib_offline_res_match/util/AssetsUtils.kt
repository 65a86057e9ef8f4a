/*
 * Copies an asset directory tree into a file-system directory by recursion. Each child that lists
 * no entries is copied as a file, and the others are descended into with a matching subdirectory.
 * Files that already exist are overwritten.
 */
package com.talderex.lib_offline_res_match.util

import android.content.Context
import java.io.File

/**
 * assets目录的拷贝
 */
object AssetsUtils {

    /**
     * 把assets下的目录assetPath里的全部内容拷贝到destDir下
     */
    @JvmStatic
    fun CopyAssets(context: Context, assetPath: String, destDir: String) {
        // Creates any missing parents; it does nothing when the directory already exists.
        File(destDir).mkdirs()
        // Some AssetManagers list nested files as "dir/file": only the first segment is a child here
        val children = (context.assets.list(assetPath) ?: emptyArray()).map { it.substringBefore('/') }.distinct()
        for (child in children) {
            val childPath = "$assetPath/$child"
            if (context.assets.list(childPath).isNullOrEmpty()) {
                context.assets.open(childPath).use { input ->
                    File(destDir, child).outputStream().use { input.copyTo(it) }
                }
            } else {
                CopyAssets(context, childPath, "$destDir/$child")
            }
        }
    }
}
