package com.braranor.web_container.bean

/**
 * 保存数据下载成功回调
 */
data class SaveDataBean(val path: String)
