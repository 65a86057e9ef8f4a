/*
 * Declares login and user-info requests; getUserInfo may return null, though
 * JavaCallFlutterDelegate narrows it to String.
 */
package com.braranor.web_container.inters

interface JsCallFlutterActions {

    //请求登录
    fun needLogin()

    //请求用户信息
    fun getUserInfo(mapParams: String): String?
}
