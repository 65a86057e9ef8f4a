package com.talderex.lib_offline_res_match.util

import java.io.Serializable

//动态资源 适配成功之后的保存对象
data class DynamicResBean(
    val url:String,
    val savePath:String,
    val mimeType:String,
): Serializable
