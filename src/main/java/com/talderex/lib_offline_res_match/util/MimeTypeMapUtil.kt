/*
 * Maps file extensions, written with their leading dot, to MIME types, starting from a fixed table
 * that addRule can extend or override.
 */
package com.talderex.lib_offline_res_match.util

/**
 * 描述：解决MimeTypeMap中注册不全的问题
 *
 */
object MimeTypeMapUtil {
    private val map: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>(
            ".js" to "application/x-javascript",
            ".css" to "text/css",
            ".png" to "image/png",
            ".json" to "application/json",
            ".wasm" to "application/wasm",
            ".html" to "text/html",
            ".ttf" to "font/ttf",
            ".otf" to "application/octet-stream"
        )
    }

    /**
     * 添加需要支持的文件扩展名与mimetype的映射
     * @param fileExtWithDot: 请携带上小数点, 如 ".png", ".txt"
     * @param mimeType: mimetype
     */
    fun addRule(fileExtWithDot: String, mimeType: String) {
        map[fileExtWithDot] = mimeType
    }

    /**
     * Lookup is an exact key match, so the key needs the dot and the stored case: ".png" matches,
     * but "png" and ".PNG" return null.
     */
    fun get(key: String): String? {
        return map[key.toString()]
    }

}
