/*
 * Shared constants for the library: environment codes, JS bridge names and call prefixes, header
 * keys, a file-chooser request code and MIME types, plus a lookup from image file extensions to
 * MIME types that isImage uses. IS_DEBUG is the only mutable value here.
 */
package com.talderex.lib_offline_res_match.consts

object CommConst {
    //提示特征tag
    const val PROMOTE_TAG = "PromptRecord"

    /**
     * 标识后台调试环境、发布环境
     */
    const val DEV = 0
    const val UAT = 1
    const val RELEASE = 2

    /**
     * 数据编码方式
     */
    const val COMM_ENCODING = "utf-8"

    /**
     * js调用Java桥接名
     */
    const val JS_CALL_JAVA_BRIDGE_NAME = "XSBridge"

    /**
     * Java调用js对应的js方法名的前缀（主动）
     */
    const val JAVA_JS_HEADER = "window.XSBridge.Core.callJsHandler"

    /**
     * Java调用js对应的js方法名的前缀（回调）
     */
    const val JAVA_JS_HEADER_CALLBACK = "XSBridge.Core.callbackJs"

    /**
     * 标识属于debug构建类型
     */
    var IS_DEBUG: Boolean = false

    /**
     * 用户获取APP版本号
     */
    const val HEADER_APPVERSION = "appVersion"

    /**
     * 用户获取设备号
     */
    const val HEADER_DEVICEID = "deviceId"

    /**
     * 用户获取和设置账号子系统token
     */
    const val HEADER_AUTHORIZATION = "Authorization"

    /**
     * 用于打开webview进行文件选择的requestcode
     */
    const val OPEN_FILE_CHOOSER_REQUEST_CODE = 10086

    /**
     * 需要拦截的资源类型
     */
    const val MIME_TYPE_HTML = "text/html"
    const val MIME_TYPE_CSS = "text/css"
    const val MIME_TYPE_JS = "application/x-javascript"

    //常见的图片格式
    private const val MIME_TYPE_PNG = "image/png"
    private const val MIME_TYPE_GIF = "image/gif"
    private const val MIME_TYPE_JPG = "image/jpeg"
    /**
     * Has the same value as MIME_TYPE_JPG, so both extensions map to one type.
     */
    private const val MIME_TYPE_JPEG = "image/jpeg"
    private const val MIME_TYPE_BMP = "image/bmp"
    private const val MIME_TYPE_ICO = "image/x-icon"
    private const val MIME_TYPE_PDF = "application/pdf"



    /**
     * Keys carry the leading dot, and mapOf keeps insertion order, which sets the order in which
     * isImage checks them.
     */
    val mapOfImageFormat= mapOf(
        ".bmp" to MIME_TYPE_BMP,
        ".jpeg" to MIME_TYPE_JPEG,
        ".jpg" to MIME_TYPE_JPG,
        ".png" to MIME_TYPE_PNG,
        ".gif" to MIME_TYPE_GIF,
        ".ico" to MIME_TYPE_ICO,
    )

    /**
     * 返回url中包含的图片后缀，不是图片时返回null
     */
    fun isImage(url:String):String?{
        mapOfImageFormat.keys.forEach{
            // This is a plain substring match anywhere in the url, and the first hit wins:
            // "a/b.png?v=1" returns ".png". The result is the extension, not the MIME type.
            if(url.contains(it)) return it
        }
        return null
    }
}
