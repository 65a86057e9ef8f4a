/*
 * Compares dotted numeric version strings part by part, stopping at the first part that differs.
 */
package com.talderex.lib_offline_res_match.util

/**
 * 描述：version比较
 */
object VersionCompareUtil {


    @JvmStatic fun main(args: Array<String>) {
        // Prints "res:1", since the second parts differ and 2 > 1.
        print("res:" + compareVersion("2.2.8", "2.1.8"))
    }

    /**
     * return int : 0(相等)，1(ver1 > ver2)， -1（ver1 < ver2），解析失败时为 -10086
     */
    fun compareVersion(ver1: String, ver2: String): Int {
        val versionAArr: List<String> = ver1.split(".")
        val versionBArr: List<String> = ver2.split(".")

        try {
            for (index in 0 until maxOf(versionAArr.size, versionBArr.size)) {
                // A missing part counts as 0, so "1.2" equals "1.2.0". A non-numeric part such as
                // "1.a" throws, and the method returns -10086.
                val subVA = versionAArr.getOrElse(index) { "0" }.toInt()
                val subVB = versionBArr.getOrElse(index) { "0" }.toInt()
                if(subVA<subVB) {
                    return -1
                }else if(subVA>subVB){
                    return 1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return -10086
        }
        return 0
    }
}
