package com.braranor.web_container.bean

/**
 * 位置信息结果传递
 */
data class GetLocationEntity(val longitude: String, val latitude: String)
