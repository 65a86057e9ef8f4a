/*
 * Holds the camera launch options and builds them from JSON, returning null instead of throwing on
 * bad input.
 */
package com.braranor.web_container.page

import com.blankj.utilcode.util.GsonUtils

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and fields missing from
 * the JSON keep these values.
 */
class CameraBean(
    val type: String = "",
    val videoMaxSecond: Int = 20,
    val quality: String = "low"
) {

    companion object {

        /**
         * 解析参数
         */
        fun parse(jsonStr: String): CameraBean? {
            return try {
                GsonUtils.fromJson(jsonStr, CameraBean::class.java)
            }catch (e:Throwable){
                null
            }
        }
    }

    override fun toString(): String {
        return """
            type:$type
            videoMaxSecond:$videoMaxSecond,
            quality:$quality
        """.trimIndent()
    }
}
