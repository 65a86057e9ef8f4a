package com.braranor.web_container.bean

/**
 * 保存视频成功。
 */
data class SaveVideoSuccessResult(val savePath: String)
