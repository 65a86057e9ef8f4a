/*
 * Immutable value holding a MIME type, an encoding and a target resource path, compared by value.
 */
package com.talderex.lib_offline_res_match.bean

data class WebResourceResponsePkg(
    val mimeType: String,
    val encoding: String,
    val targetResPath: String
)
