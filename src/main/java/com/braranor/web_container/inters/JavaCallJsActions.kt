/*
 * Extends the login and sign-out notices with webViewWillAppear, which JavaCallJsDelegate
 * implements.
 */
package com.braranor.web_container.inters

interface JavaCallJsActions : FlutterCallJsActions {

    //调用webView的webViewWillAppear方法
    fun webViewWillAppear(inited: Int)

}
