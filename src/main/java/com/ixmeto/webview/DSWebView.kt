/*
 * Implements a two-way bridge between native code and the page's JavaScript on top of this
 * WebView. The page calls window._dsbridge.call. Names in the "_dsb" namespace go to systemCall,
 * which uses reflection on DsBridgeJavascriptObject. Other names go either to invokeApi over
 * nativeObjects or to a registered JsBridgeManager monitor. Native code reaches page handlers
 * through callHandler, which stores an OnReturnValue in callbacks under a new id and then queues
 * or evaluates a CallMessage; the page's returnValue hands results back by that id. Each
 * non-javascript: load or reload starts a fresh pendingCalls queue, which the page's dsinit
 * drains, so messages sent during loading arrive in order afterwards.
 */
package com.ixmeto.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import app.core.base.util.JsonUtil
import app.core.base.util.LogUtil
import app.core.bridge.ApiCompletionHandler
import app.core.bridge.SystemCompletionHandler
import app.core.bridge.annotation.SyncApi
import app.core.bridge.callback.CompletionHandler
import app.core.bridge.callback.OnReturnValue
import app.core.bridge.exception.BridgeException
import app.core.bridge.monitor.JsBridgeManager
import app.core.bridge.monitor.JsBridgeRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.ixmeto.library.entity.BaseResult
import f.d.a.c.f0.k_2
import f.d.e.r
import java.lang.reflect.Method
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
open class DSWebView : WebView {
    /**
     * api返回失败 快捷方法
     */
    fun failResult(code: Int, msg: String): BaseResult<*> {
        // Builds a result with status "fail" and null data; encodeBaseResult later serializes this
        // whole object into the data field of the reply.
        return BaseResult<Any?>(null, "fail", code, msg)
    }

    /**
     * 分割 handlerName 和 methodName
     */
    fun splitHandlerNameOf(handlerName: String): Array<String> {
        // Public entry point to splitHandlerName, used by both inner classes and by systemCall.
        return splitHandlerName(handlerName)
    }

    /**
     * Pre-incremented in callHandler, so the first id is 1; nothing shown resets it, so ids stay
     * distinct for the life of the view.
     */
    internal var callbackCounter = 0

    //页面初始化(dsinit)之前暂存的 callHandler 调用
    internal var pendingCalls: ArrayList<CallMessage>? = null

    //callHandler 的返回值回调，按 callbackId 保存
    internal val callbacks: MutableMap<Int, OnReturnValue<Any?>> = LinkedHashMap()

    /**
     * The single interface instance exposed to the page as _dsbridge, created on first use in the
     * constructor.
     */
    private val interfaceLazy =  lazy { InnerJavascriptInterface() }

    /**
     * api 缓存
     */
    val nativeObjects: MutableMap<String, Any> =LinkedHashMap()
    /**
     * Evaluated once on first read, giving a path such as <filesDir>/webcache inside the app's
     * private storage.
     */
    private val cacheDirLazy = lazy { context.filesDir.absolutePath + "/webcache" }

    /**
     * Settings are applied first, then the bridge is registered; "_dsb" must be a key in
     * nativeObjects because call() sends every "_dsb.*" name to systemCall, which looks up that
     * key.
     */
    constructor(context: Context) : super(context) {

        settings.run {
            domStorageEnabled = true
            allowFileAccess = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            domStorageEnabled = true
            javaScriptEnabled = true
            setAppCachePath(getAppCacheDirName())
            useWideViewPort = true
            setSupportZoom(false)
            loadWithOverviewMode = true
            textZoom = 100
            CookieManager.getInstance().setAcceptThirdPartyCookies(this@DSWebView, true)
            // With this mode an https page cannot load http subresources.
            setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        //去掉滚动条
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        scrollBarSize = 0
        // 只有可调试的构建才开远程调试
        WebView.setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

		//注册DsBridge的API
        nativeObjects["_dsb"] = DsBridgeJavascriptObject()
        // The page reaches native code through window._dsbridge.call(methodName, argJson).
        addJavascriptInterface(getInnerJavascriptInterface(),"_dsbridge")
        addJavascriptInterface(true, "XsApi")
    }
    private fun getAppCacheDirName(): String {
        return cacheDirLazy.value
    }

    private fun getInnerJavascriptInterface(): InnerJavascriptInterface {
        return interfaceLazy.value
    }

    override fun destroy() {
        LogUtil.info("DSWebView destroy $this")
        // Emptying nativeObjects makes later component lookups in invokeApi and systemCall find
        // nothing.
        nativeObjects.clear()
        removeJavascriptInterface("XsApi")
        removeJavascriptInterface("_dsbridge")
        // Only clears the queued messages; pendingCalls stays non-null, so later callHandler calls
        // keep queuing rather than evaluating.
        pendingCalls?.clear()
        super.destroy()
    }

    override fun reload() {
        // A fresh queue is started before reloading, so messages sent while the new page loads
        // wait for that page's dsinit.
        k_2.b {

            pendingCalls = ArrayList()
            reloadBase()
        }
    }

    /**
     * Synchronized with callHandler on this view, so no call is appended while the queue drains;
     * setting pendingCalls to null afterwards makes callHandler dispatch directly.
     */
    @Synchronized
    fun flushPending() {
        pendingCalls?.let {
            for (call in it) {
                dispatchMessage(call)
            }
        }
        pendingCalls = null
    }

    fun flushPendingOf() {
        flushPending()
    }
    fun reloadBase() {
        super.reload()
    }

    /**
     * Every script is logged and passed to the superclass inside k_2.b; sendCallback and
     * dispatchMessage both send their scripts through here.
     */
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        k_2.b {
            LogUtil.debug("DSWebView evaluateJavascript:$script")
            evaluateJavascriptBase(script, callback)
        }
    }
    fun evaluateJavascriptBase(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
    }

    override fun loadUrl(url: String?) {
        k_2.b {
            // A javascript: URL runs script in the current page and keeps the existing queue; any
            // other URL loads a new page, so an empty queue is started for that page's dsinit to
            // flush. For example, loadUrl("javascript:foo()") leaves pendingCalls unchanged.
            if (url != null && url.startsWith("javascript:")) loadUrlBase(url)
            else {
                pendingCalls = ArrayList()
                loadUrlBase(url)
            }
        }
    }
    fun loadUrlBase(url: String?) {
        super.loadUrl(url)
    }


    override fun loadUrl(url: String?, additionalHttpHeaders: Map<String, String>?) {
        k_2.b {
            // Follows the same queue rule as the one-argument loadUrl and passes the headers
            // through.
            if (url != null && url.startsWith("javascript:")) loadUrlWithHeadersBase(url, additionalHttpHeaders)
            else {
                pendingCalls = ArrayList()
                loadUrlWithHeadersBase(url, additionalHttpHeaders)
            }
        }
    }
    fun loadUrlWithHeadersBase(url: String?, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
    }


    /**
     * 分割命名空间
     */
    private fun splitHandlerName(handlerName: String): Array<String> {
        var namespace = ""
        var methodName = handlerName
        // Splits at the last dot, so "a.b.c" gives ["a.b", "c"] and "foo" gives ["", "foo"]; a
        // name without a dot looks up its component under the empty key.
        val index = handlerName.lastIndexOf('.')
        if (index != -1) {
            namespace = handlerName.substring(0, index)
            methodName = handlerName.substring(index + 1)
        }
        return arrayOf(namespace, methodName)
    }

    inner class InnerJavascriptInterface {
        @JavascriptInterface
        @Keep
        fun call(methodName: String, argStr: String): String {
            LogUtil.debug("DSWebView 调用js协议(v2)，methodName = $methodName, argStr = $argStr")
            // A namespace of "_dsb", matched in any letter case, goes to the system handlers.
            val isSysMethod = "_dsb".equals(splitHandlerNameOf(methodName.trim()).get(0), ignoreCase = true)
            if(isSysMethod){
                LogUtil.debug("DSWebView 走系统拦截(v2)")
                return systemCall(methodName, argStr)
            }
            val bridgeMonitor = JsBridgeRequest(methodName.trim(), argStr)
            // With no monitor registered, the call is handled here through invokeApi. On failure,
            // a fail BaseResult is both returned and sent to the callback stub, so asynchronous
            // callers also receive it.
            if (JsBridgeManager.getInstance().jsBridgeMonitor == null) {
                LogUtil.debug("DSWebView jsBridgeMonitor not register(v2)")
                var callbackId: String? = null
                val resultResult = runCatching {
                    val requestJson = JSONObject(argStr)
                    val cbId = requestJson.optString("_dscbstub")
                    // Captured before invokeApi runs so the failure branches can still reach the
                    // callback; if argStr itself fails to parse, callbackId stays null and
                    // sendCallback sends nothing.
                    callbackId = cbId
                    invokeApi(methodName, requestJson.optString("data"), cbId)
                }
                val webResult = resultResult.run {
                    when {
                        isSuccess -> getOrNull() as String
                        // invokeApi throws code -1 for parameter or invocation errors, -2 for an
                        // unregistered component and -3 for a missing or unannotated api.
                        exceptionOrNull() is BridgeException -> {
                            (exceptionOrNull() as BridgeException).let {
                                encodeBaseResult(failResult(it.code, it.msg)).also {
                                    sendCallback(callbackId, it, true)
                                }
                            }
                        }
                        else -> encodeBaseResult(failResult(-1, "失败")).also {
                            sendCallback(callbackId, it, true)
                        }
                    }
                }
                return webResult
            } else {
                val bridge = JsBridgeManager.getInstance().jsBridgeMonitor
                // With a monitor registered, the request is handed to it and call returns ""
                // immediately.
                bridge?.callApi(bridgeMonitor, this@DSWebView,object : JsBridgeManager.ApiCallback{

                })
            }

            return ""
        }
}




    /**
     * 系统方法的分发
     */
    fun systemCall(methodName: String, argStr: String): String {

        // The local named namespace holds the method name (index 1), while nameObject is the
        // component found under the namespace (index 0).
        val handleName = splitHandlerNameOf(methodName.trim())
        val namespace = handleName[1]
        val nameObject = nativeObjects[handleName[0]]
        val result = JSONObject()
        try {
            // The default reply is {"code":-1}, returned unchanged on every failure path.
            result.put("code", -1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (nameObject == null) {
            return result.toString()
        } else {
            var callback: String? = null
            var data: Any? = null
            try {
                val arg = JSONObject(argStr)
                // Both the callback stub and data are optional; data may be any JSON value.
                if (arg.has("_dscbstub")) {
                    callback = arg.getString("_dscbstub")
                }
                if (arg.has("data")) {
                    data = arg.get("data")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                return result.toString()
            }

            var javascriptInterfaceMethod: Method? = null
            var hasCallback = false
            try {
                // The (Object, CompletionHandler) overload is tried first, and hasCallback records
                // that it was found.
                javascriptInterfaceMethod = nameObject.javaClass.getMethod(
                    namespace, Any::class.java,
                    CompletionHandler::class.java
                )
                hasCallback = true
            } catch (ignored: Exception) {
            }

            try {
                if (javascriptInterfaceMethod == null) {
                    // Falls back to the single-argument overload when no callback form exists.
                    javascriptInterfaceMethod = nameObject.javaClass.getMethod(namespace, Any::class.java)
                }
            } catch (ignored: Exception) {
            }

            if (javascriptInterfaceMethod == null) {
                return result.toString()
            }

            //必须JavascriptInterface注解过的方法
            val annotation = javascriptInterfaceMethod.getAnnotation(JavascriptInterface::class.java)
                ?: return result.toString()

            javascriptInterfaceMethod.isAccessible = true
            try {
                // The synchronous form replies {"code":0,"data":ret}. The callback form receives a
                // SystemCompletionHandler holding the stub and this view, and the code -1 default
                // is returned at once.
                if (!hasCallback) {
                    val ret = javascriptInterfaceMethod.invoke(nameObject, data)
                    result.put("code", 0)
                    result.put("data", ret)
                    return result.toString()
                } else {
                    javascriptInterfaceMethod.invoke(nameObject, data, SystemCompletionHandler(callback, this))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return result.toString()
            }
            return result.toString()
        }
    }

    /**
     * Parses the params, resolves the component and method, fills the arguments by type and
     * invokes the method. Every failure is rethrown as a BridgeException, which call() turns into
     * a fail reply.
     */
    fun invokeApi(handleName: String, paramsStr: String, callbackId: String): String = let {
        // An empty paramsStr gives r() without parsing; a parse failure is reported as code -1.
        val params: r = if(TextUtils.isEmpty(paramsStr)) r()
        else try {
            k_2.o(paramsStr).f()
        } catch (e: Exception) {
            e.printStackTrace()
            throw BridgeException(code = -1, "params parse error")
        }
        // The names are reversed again here: namespace ends up as the api name and nameObject as
        // the component.
        val (namespace, nameObject) = splitHandlerName(handleName.trim()).let {
            val (componentName, apiName) = it
            val complete = nativeObjects[componentName] ?: throw BridgeException(code = -2, msg = "component not register")
            apiName to complete
        }
        // Takes the first public method with that name whatever its parameters, so overloads are
        // not told apart.
        val method =
            nameObject::class.java.methods.firstOrNull { it.name == namespace } ?: throw BridgeException(-3, msg = "api not found")
        if (!method.isAnnotationPresent(JavascriptInterface::class.java)) throw BridgeException(-3, msg = "api not found")
        val syn: Boolean = method.isAnnotationPresent(SyncApi::class.java)
        val callback = ApiCompletionHandler(this, callbackId)
        val resultJson = try {
            method.parameterTypes.let { paramsTypes ->
                val argsValue = Array<Any?>(paramsTypes.size) {
                    when (paramsTypes[it]) {
                        r::class.java -> params
                        CompletionHandler::class.java -> callback
                        else -> null
                    }
                }
                method.isAccessible = true
                // SyncApi methods have their return value wrapped by toResultJson. Other methods
                // are left to reply through ApiCompletionHandler, and "" is returned.
                if (syn) toResultJson(method.invoke(nameObject, *argsValue)) else {
                    method.invoke(nameObject, *argsValue)
                    ""
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            throw BridgeException(code = -1, msg = "error")
        }
        resultJson
    }

    fun toResultJson(any: Any?): String {
        // The data field holds the JSON text of the value rather than a nested object, so the page
        // sees a string it must parse again.
        return HashMap<String, Any?>().run {
            put("code", 0)
            put("data", JsonUtil.toJson(any))
            JsonUtil.toJson(this)
        }
    }

    fun encodeBaseResult(result : BaseResult<*>):String{
        // The outer code is always 0; the fail status and its code sit inside the serialized
        // BaseResult in data.
        return HashMap<String, Any?>().run {
            put("code", 0)
            put("data", JsonUtil.toJson(result))
            JsonUtil.toJson(this)
        }
    }

    fun sendCallback(cbId: String?, response: String, isComplete: Boolean) {
        // Nothing is sent when cbId is null. JSONObject.quote makes the id a JS string literal,
        // giving for example window["cb1"]({"code":0,...}.data); and, when complete, delete
        // window["cb1"] to remove the one-shot function.
        if (cbId != null) {
            val callbackName = JSONObject.quote(cbId)
            var format = String.format("window[%s](%s.data);", callbackName, response)
            if (isComplete) {
                format += "delete window[$callbackName]"
            }
            evaluateJavascript(format, null)
        }
    }

    fun dispatchMessage(call: CallMessage) {
        // The message JSON is passed to the page's window._handleMessageFromNative.
        val format = String.format("window._handleMessageFromNative(%s)", call.toString())
        evaluateJavascript(format, null)
    }

    @Synchronized fun <T> callHandler(
        method: String,
        arguments: Array<Any>? = null, callback: OnReturnValue<T>?=null
    ) {
        LogUtil.debug("DSWebView callHandler")
        // The callback is stored under the new id before the message is queued or sent, so a
        // returnValue for that id finds it. The message is queued while pendingCalls is non-null
        // (page still loading); otherwise it is evaluated now.
        val call = CallMessage(method, ++callbackCounter, arguments)
        callback?.let { callbacks[call.callbackId] = it as OnReturnValue<Any?> }
        pendingCalls?.run {
            add(call)
        } ?: dispatchMessage(call)

    }

    inner class DsBridgeJavascriptObject {

        /**
         * webview调用这个方法表示 dsbridge初始化
         */
        @JavascriptInterface
        @Keep
        fun dsinit(args: Any?) {
            // The page calls this once its bridge script is ready, which drains the queued
            // messages.
            flushPendingOf()
        }

        /**
         * webView查询是否有name这个api
         */
        @JavascriptInterface
        @Keep
        fun hasNativeMethod(args: Any): Boolean {
            // Expects {"name":..., "type":...}. Type "all" matches any annotated method, "asyn"
            // only non-SyncApi ones and "syn" only SyncApi ones; for example, a SyncApi method
            // queried with "asyn" gives false.
            val json = args as JSONObject
            val handlerName = json.getString("name").trim()
            val type = json.getString("type").trim()
            val (compoName, api) = splitHandlerNameOf(handlerName)
            val component = nativeObjects[compoName] ?: return false
            val method = component::class.java.methods.firstOrNull { it.name == api }
            val syn = method?.isAnnotationPresent(SyncApi::class.java) == true
            return method != null && method.getAnnotation(JavascriptInterface::class.java) != null &&
                    ("all" == type || !syn && "asyn" == type || syn && "syn" == type)
        }


        @JavascriptInterface
        @Keep
        fun returnValue(obj: Any) {
            // Delivers data (null when absent) to the callback stored under id, and removes the
            // entry only when complete is true, so one handler can deliver several values. A
            // missing id or complete field raises a JSONException, which is logged.
            k_2.b {
                val jsonObject = obj as JSONObject
                try {
                    val callbackId = jsonObject.getInt("id")
                    val isCompleted = jsonObject.getBoolean("complete")
                    val callBack = callbacks[callbackId]
                    val data = if (jsonObject.has("data")) jsonObject.get("data") else null
                    callBack?.let {
                        it.onValue(data)
                        if (isCompleted) callbacks.remove(callbackId)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

        }

    }

    /**
     * 发往 js 的 callHandler 消息
     */
    class CallMessage(handlerName: String, id: Int, args: Array<out Any?>?) {
        /**
         * Arguments are serialized to JSON array text, with null giving "[]". Because data is a
         * string, toString writes it as a string field, e.g.
         * {"method":"m","callbackId":1,"data":"[1,2]"}.
         */
        var data: String = JSONArray(listOf(*(args ?: arrayOf<Any?>()))).toString()
        var callbackId: Int = id
        var method: String = handlerName

        override fun toString(): String {
            val jo = JSONObject()
            try {
                jo.put("method", method)
                jo.put("callbackId", callbackId)
                jo.put("data", data)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return jo.toString()
        }
    }
}
