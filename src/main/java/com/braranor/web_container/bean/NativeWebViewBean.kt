/*
 * Carries the settings for opening a web page: user name, URL, page style code, inline HTML, a
 * dark status bar flag and a flag to disable the pop gesture. Each field has a default value.
 */
package com.braranor.web_container.bean

import com.blankj.utilcode.util.GsonUtils
import com.braranor.web_container.core.WebPageStyle

class NativeWebViewBean(
    val username: String = "",
    val url: String = "about:blank",
    val style: Int = WebPageStyle.NAVIGATION.value,
    val htmlContent: String = "",
    val statueBarDark: Boolean = true,
    //是否禁用全局的view侧滑效果
    val disablePopGesture: Boolean = false
) {
    companion object {
        /**
         * 如果是json字符串的格式,就解析成NativeWebViewBean对象
         */
        fun parse(jsonStr: String): NativeWebViewBean? {
            // Any parse failure, including malformed JSON, returns null instead of throwing.
            return try {
                GsonUtils.fromJson<NativeWebViewBean>(
                    jsonStr,
                    NativeWebViewBean::class.java
                )
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Lists only username, url and style; the other fields are left out.
     */
    override fun toString(): String {
        return """
            username:${username},
            url:${url},
            style:${style},
        """.trimIndent()
    }
}
