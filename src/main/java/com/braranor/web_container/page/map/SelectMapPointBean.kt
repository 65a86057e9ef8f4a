/*
 * Holds a radius string read from JSON. parse returns null on malformed input instead of throwing,
 * and toString prints only the radius.
 */
package com.braranor.web_container.page.map

import com.blankj.utilcode.util.GsonUtils

class SelectMapPointBean(val radius: String) {

    companion object {
        fun parse(jsonStr: String): SelectMapPointBean? = try {
            GsonUtils.fromJson(jsonStr, SelectMapPointBean::class.java)
        } catch (e: Throwable) {
            null
        }
    }

    override fun toString(): String {
        return """
            radius:$radius
        """.trimIndent()
    }
}
