package com.braranor.web_container.bean

/**
 * excel预览结果，回传本地的存储路径的值
 */
data class PreviewExcelFileEntity(val localPath: String)
