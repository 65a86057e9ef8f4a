/*
 * Connects Flutter to the web container through a method channel, so that Dart can take over named
 * H5 bridge actions and feed scripts back into the page. On "transmit_register_name" a handler is
 * stored in MethodInterceptor.filterActionMap. When that handler runs, it posts to the main thread
 * and calls the Dart method of the same name with the params. It passes the reply to the H5
 * callback as JSON only when the status is success. "transmitDeleteName" removes that entry.
 * "customBridgeRegister" installs one handler on WebPageFragment that sends scripts to Dart's
 * "customBridgeCallback" and runs the JS that Dart returns in the top NativeWebViewActivity.
 */
package com.ixmeto.offline.web_container.plugins

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.braranor.web_container.core.MethodInterceptor
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.page.NativeWebViewActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Binds itself as the handler of the pluginTag channel during construction, so it can receive
 * calls as soon as it is built.
 */
class BridgeActionManagerChannel(messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {
    var channel: MethodChannel

    companion object {
        const val pluginTag = "xs.flutter.plugin/web_container_bridge"
        const val tag = "WebContainerPlugin"
    }

    init {
        this.channel = MethodChannel(messenger, pluginTag)
        channel.setMethodCallHandler(this)
    }

    fun detach() {
        this.channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "transmit_register_name" -> {
                // A missing argument ends the branch here. Because the map is keyed by name,
                // registering the same name again replaces the earlier handler.
                val transmitActionName = call.arguments as String? ?: return
                //注册拦截方法
                MethodInterceptor.filterActionMap[transmitActionName] = { params, invokeCallback ->
                    Handler(Looper.getMainLooper()).post {
                        // The post keeps invokeMethod on the main thread, whatever thread the
                        // interceptor is called from.
                        channel.invokeMethod(transmitActionName, params, object : MethodChannel.Result {
                            override fun success(res: Any?) {
                                Log.d(tag, "拦截方法执行成功 $res, 现在准备执行回调告知H5")
                                // Dart may answer with a JSON string or with a map. For example,
                                // status "ResultStatus.success" with result {"a":"1"} calls
                                // invokeCallback with {"a":"1"}. Any other status is only logged,
                                // and the H5 callback is then never called.
                                if (res is String){
                                    // The string is read through ResultModel, so its result has to
                                    // fit a map of string keys and values.
                                    val resultMap = Gson().fromJson(res, ResultModel::class.java)
                                    if (resultMap.status == "ResultStatus.success") {
                                        Log.d(tag, "ResultStatus.success 可以执行回调函数")
                                        invokeCallback(GsonUtils.toJson(resultMap.result))
                                    } else {
                                        Log.d(tag, "ResultStatus.failed")
                                    }
                                } else if(res is HashMap<*, *>){
                                    // In the map form, status is cast to String, and result is
                                    // serialised to JSON whatever its type.
                                    val status: String = res["status"] as String
                                    val actionRes: Any? = res["result"]
                                    if(status == "ResultStatus.success"){
                                        Log.d(tag, "ResultStatus.success 可以执行回调函数")
                                        invokeCallback(GsonUtils.toJson(actionRes))
                                    } else {
                                        Log.d(tag, "ResultStatus.failed")
                                    }
                                }
                                else {
                                    Log.d(tag, "返回值不是json字符串，不予处理")
                                }
                            }
                            //错误
                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                Log.d(tag, "拦截方法执行报错 $errorMessage")
                            }
                            //找不到方法
                            override fun notImplemented() {
                                Log.d(tag, "拦截方法未实现")
                            }
                        })
                    }
                }
                // Answers as soon as the handler is stored, before any interception has happened.
                result.success("注册拦截完成")
            }
            "transmitDeleteName" -> {
                val transmitActionName = call.arguments as String? ?: return
                MethodInterceptor.filterActionMap.remove(transmitActionName)
                result.success(null)
            }
            /** 对应flutter的JS hashCode值 js回调桥存储 */
            "customBridgeRegister" -> {
                val jsHashCode = call.arguments as String? ?: return
                // This is a single property, so the latest registration replaces any earlier
                // handler. The handler keeps jsHashCode and sends each script it receives to Dart.
                WebPageFragment.flutterChannelHandler = WebPageFragment.FlutterChannelHandler(jsHashCode
                ) { script ->
                    channel.invokeMethod("customBridgeCallback", script, object : MethodChannel.Result{

                        override fun success(result: Any?) {
                            Log.d("customBridgeCallback", "回调成功：需要执行的js代码是：$result")
                            // Dart's reply must be a String; a null or non-string reply throws
                            // here.
                            val jsCode = result as String //js代码
                            val topActivity = ActivityUtils.getTopActivity()
                            // Any other top activity means the returned JS is dropped without
                            // notice.
                            if(topActivity is NativeWebViewActivity){
                                topActivity.webPageFragment.getWebView().javaCallJs(jsCode)
                            }
                        }

                        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                            Log.d("customBridgeCallback", "error:$errorCode, ||errorMessage: $errorMessage||errorDetails $errorDetails")
                        }

                        override fun notImplemented() {
                            Log.d("customBridgeCallback", "notImplemented")
                        }

                    })
                }
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

}
