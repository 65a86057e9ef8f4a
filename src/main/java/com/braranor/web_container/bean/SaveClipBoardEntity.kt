package com.braranor.web_container.bean

/**
 * 保存到剪贴板的内容
 */
data class SaveClipBoardEntity(val content: String)
