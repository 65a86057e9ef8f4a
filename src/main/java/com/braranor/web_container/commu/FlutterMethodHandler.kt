/*
 * Bridges a Flutter method channel to native code. initHandler binds a channel on the FlutterBoost
 * engine and routes each incoming call by its method name. Three names are answered inline:
 * offline package sync, offline package listing and a single-image album pick. Any other name is
 * looked up in the invokers list filled by registerAction, and unknown names get notImplemented.
 * Registered handlers receive the call arguments as a map, or an empty map when the arguments are
 * absent or not a map, and must reply through the given result themselves.
 */
package com.braranor.web_container.commu

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.idlefish.flutterboost.FlutterBoost
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.braranor.web_container.util.GlideEngine

import io.flutter.plugin.common.MethodChannel

object FlutterMethodHandler {
    private lateinit var methodChannel: MethodChannel
    private var mContext: Context? = null

    data class NativeInvoker(
        val method: String,
        val deal: (arg: Map<String, Any>, rlt: MethodChannel.Result) -> Unit
    )

    /**
     * Kept in registration order and duplicates are not rejected, so invokeMethod calls every
     * entry with a matching name, each with the same result object.
     */
    private val invokers = ArrayList<NativeInvoker>()

    // 注册原生处理函数
    fun registerAction(
        method: String,
        deal: (arg: Map<String, Any>, rlt: MethodChannel.Result) -> Unit
    ) {
        invokers.add(NativeInvoker(method = method, deal = deal))
    }

    /**
     * Linear scan that stops at the first matching name; it decides between the registered-handler
     * branch and notImplemented.
     */
    private fun judgeContain(method: String): Boolean {
        invokers.forEach {
            if (it.method == method) {
                return true
            }
        }
        return false
    }

    private fun invokeMethod(
        method: String,
        map: Map<String, Any>,
        result: MethodChannel.Result
    ) {
        invokers.forEach {
            if (it.method == method) {
                it.deal(map, result)
            }
        }
    }

    // 创建连接连接管道
    fun initHandler(context: Context, channelName: String) {
        mContext = context
        val mEngine = FlutterBoost.instance().engineProvider()
        methodChannel = MethodChannel(mEngine.dartExecutor, channelName)
        // The built-in names are checked before the invokers list, so a handler registered under
        // one of them is never reached.
        methodChannel.setMethodCallHandler { call, result ->
            Log.d("methodChannelTag", call.method)
            // 响应同步离线包
            if (call.method == "updateOfflinePackage") {
                // The reply is posted to the main looper rather than sent from the callback's own
                // thread. It is one string with the boolean and the response joined by a space,
                // e.g. true and "ok" give "true ok".
                ResUpdateController.requestNetResViaFlutter { resBool, res ->
                    Handler(
                        Looper.getMainLooper()
                    ).post {
                        result.success("$resBool $res")
                    }
                }
            } else if (call.method == "showOfflinePackageBean") {
                result.success(mapOf("fileNames" to ResUpdateController.showOfflinePackageBean()))
            } else if (call.method == "openAlbum") {
                Log.d("topActivityTag", "${ActivityUtils.getTopActivity()}")
                // The picker opens from whatever activity is currently on top, limited to images
                // and to one selection.
                PictureSelector.create(ActivityUtils.getTopActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .maxSelectNum(1)
                    .forResult(object : OnResultCallbackListener<LocalMedia?> {
                        override fun onResult(selectedMedia: List<LocalMedia?>?) {
                            Log.d("topActivityTag", "res->$selectedMedia")
                            if (selectedMedia != null) {
                                // Prefers the first item's realPath. If that is null or empty, it
                                // falls back to path, and either way the reply is a map under the
                                // key imagePath.
                                val realPath = selectedMedia[0]?.realPath ?: ""
                                Log.d("topActivityTag", "realPath->$realPath")
                                if (TextUtils.isEmpty(realPath)) {
                                    val path = selectedMedia[0]?.path ?: ""
                                    Log.d("topActivityTag", "path->$path")
                                    result.success(mapOf("imagePath" to path))
                                } else {
                                    result.success(mapOf("imagePath" to realPath))
                                }
                            }
                        }

                        override fun onCancel() {
                            // Cancelling replies with an empty string rather than an error, so the
                            // Dart side tells it apart from a pick by the result type.
                            result.success("")
                        }
                    })
            } else if (judgeContain(call.method)) {
                // Non-map arguments, such as a plain string, are replaced by an empty map rather
                // than rejected.
                val arguments: Map<String, Any> =
                    if (call.arguments != null && call.arguments is Map<*, *>) {
                        call.arguments as Map<String, Any>
                    } else {
                        emptyMap()
                    }
                invokeMethod(call.method, arguments, result)
            }
            // 不支持的路由
            else
                result.notImplemented()
        }
    }
}
