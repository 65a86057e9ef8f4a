/*
 * Holds a response's code, message and package list; data defaults to null and code to 0.
 */
package com.talderex.lib_offline_res_match.bean

/**
 * 离线包列表接口（以及内置的register.json）的返回结构
 */
class JsonRootBean {
    var code: Int = 0
    var message: String = ""
    var data: List<OfflinePackages>? = null
}
