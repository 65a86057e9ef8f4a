/*
 * Declares the login and sign-out notices, which two other interfaces in this package extend.
 */
package com.braranor.web_container.inters

interface FlutterCallJsActions {
    //用户登录
    fun loginNotify()

    //用户登出
    fun signOutNotify()
}
