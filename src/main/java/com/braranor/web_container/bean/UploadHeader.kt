package com.braranor.web_container.bean

/**
 * @param Authorization 鉴权
 * @param deviceId 设备id
 * @param appVersion app版本
 * @param userKey 用户key
 * @param appId appId 没有则为空字符串
 */
data class UploadHeader(
    val Authorization: String = "",
    val deviceId: String = "",
    val appVersion: String = "",
    var userKey: String = "",
    val appId: String = "",
    val sha256: String = "",
    val sign: String = "",
)
