/*
 * Holds an upload response's code, message, success flag and nullable string list.
 */
package com.braranor.web_container.bean

data class UploadSuccessBean (
    val code: Int,
    val message: String,
    val data: List<String>?,
    val success: Boolean
)
