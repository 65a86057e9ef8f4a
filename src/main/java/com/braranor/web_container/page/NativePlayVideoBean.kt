/*
 * Holds the name, url and coverImage values of a video jump parameter and builds them from JSON
 * through GsonUtils.
 */
package com.braranor.web_container.page

import com.blankj.utilcode.util.GsonUtils

class NativePlayVideoBean(val name:String = "",val url:String = "",val coverImage:String = "") {

    override fun toString(): String = """
            username:$name,
            url:$url,
            coverImage:$coverImage
        """.trimIndent()


    companion object {
        // Any parse error yields null instead of throwing.
        fun parse(jsonStr: String): NativePlayVideoBean? {
            return try {
                GsonUtils.fromJson(jsonStr, NativePlayVideoBean::class.java)
            } catch (e: Throwable) {
                null
            }
        }
    }

}
