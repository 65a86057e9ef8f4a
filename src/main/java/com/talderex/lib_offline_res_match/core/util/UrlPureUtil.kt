package com.talderex.lib_offline_res_match.core.util

object UrlPureUtil {
    fun getPureEnterUrl(url: String): String {
        var result = url
        if (url.startsWith("http://")) {
            result = url.substring(7)
        } else if (url.startsWith("https://")) {
            result = url.substring(8);
        }
        return result
    }
}
