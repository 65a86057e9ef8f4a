/*
 * Immutable record of one uploaded file: its url, name and Long size.
 */
package com.braranor.web_container.bean

data class UploadFileEntity(val url: String, val fileName: String, val size: Long)
