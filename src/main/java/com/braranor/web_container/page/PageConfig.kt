/*
 * Process-wide mutable holders for the splash and main activity classes; both start null.
 */
package com.braranor.web_container.page

object PageConfig {
    /*
    * 闪屏页
    * */
    var splashActivity: Class<*>? = null

    /*
 * 主页容器
 * */
    var mainActivityClz: Class<*>? = null

}
