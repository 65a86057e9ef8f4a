/*
 * Receives text posted by page JavaScript and hands it to the fragment's channel handler as a map
 * holding the bridge name under "name" and the text under "body", where null text becomes empty.
 */
package com.braranor.web_container.core

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

class FlutterJsBridge(
    private val handler: WebPageFragment.FlutterChannelHandler,
) : WebViewJavaScriptFunctionOfficial() {
    @JavascriptInterface
    override fun postMessage(tag: String?) {
        Log.d(
            "customBridge",
            "侦测到${handler.bridgeName} bridge的参数"
        )
        try {
            val re = HashMap<String, String>()
            re["name"] = handler.bridgeName
            re["body"] = tag ?: ""
            // Posting to the main looper makes the callback run on the UI thread instead of the
            // bridge's calling thread.
            Handler(Looper.getMainLooper()).post {
                handler.callback(re)
            }
        } catch (e: Exception) {
            Log.d(
                "customBridge",
                "tag不是一个map格式，无法转化 $e"
            )
        }
    }
}
