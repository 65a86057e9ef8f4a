package com.braranor.web_container.bean

/**
 * @param url String 上传地址
 * @param header UploadHeader 请求头
 * @param path String 相对路径
 * @param params Map<String, String> 其他参数
 */
data class UploadBean(
    val url: String = "",
    val header: UploadHeader,
    val path: String = "",
    val params: Map<String, String>,
    val fileKey: String? = "file"
)
