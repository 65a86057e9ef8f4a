/*
 * Carries a camera result's type, file and thumbnail paths, and quality (default "low").
 */
package com.braranor.web_container.page

data class OpenCameraResultBean(
    val type: String,
    val fileLocalPath: String,
    val quality: String = "low",
    val thumbLocalPath: String
)
