package com.braranor.web_container.inters

import java.io.IOException

import org.json.JSONException

/**
 * The two directions of the bridge: native calls into JS, and a JSON string sent from JS.
 */
interface BridgeAction {
    /**
     * Native调用JS中的方法
     *
     * @param methodName  方法名
     * @param args        方法传入的参数
     */
    fun javaCallJs(methodName: String, args: Map<String, Any>?)

    /**
     * Js调用Native
     *
     * @param params   方法参数
     */
    @Throws(IOException::class, JSONException::class)
    fun jsCallJava(params: String?)
}
