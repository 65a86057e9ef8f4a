/*
 * Matches Build.MANUFACTURER or Build.BRAND against each listed name, ignoring case; either field
 * equal to any name counts as that vendor.
 */
package com.ixmeto.xs_push_plugin.util

import android.os.Build

/**
 * 判断手机厂商的系统，选择对应的厂商推送通道
 */
object RomUtil {

    fun isMiui(): Boolean = isMaker("xiaomi", "redmi")

    fun isOppo(): Boolean = isMaker("oppo", "realme", "oneplus")

    fun isVivo(): Boolean = isMaker("vivo", "iqoo")

    private fun isMaker(vararg names: String): Boolean =
        names.any { it.equals(Build.MANUFACTURER, true) || it.equals(Build.BRAND, true) }
}
