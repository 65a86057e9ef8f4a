package com.braranor.web_container.bean

/**
 * 文件预览传递的对象
 */
data class PreviewFileEntity(val url: String)
