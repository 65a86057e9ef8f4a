/*
 * Bridges a Flutter engine to native web-container, offline-package and floating-log features.
 * Attaching creates the main method channel, with this plugin as its handler, and three sibling
 * channels on the same messenger. Detaching clears that handler and detaches the three siblings,
 * so attach must come first. onMethodCall dispatches on the method name: some branches post
 * LiveDataBus events, others call controllers and reply, and unknown names get notImplemented.
 */
package com.ixmeto.offline.web_container

import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.multidex.MultiDex

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SPUtils
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.controller.StartUpEventController
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.router.FlutterPageRegister
import com.ixmeto.FloatingServiceUtil
import com.ixmeto.offline.web_container.common.Initializer
import com.ixmeto.offline.web_container.plugins.BridgeActionManagerChannel
import com.ixmeto.offline.web_container.plugins.WebContainerConfigChannel
import com.ixmeto.offline.web_container.plugins.WebContainerRouterChannel

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst

class WebContainerPlugin: FlutterPlugin, MethodCallHandler {
    /**
     * These are lateinit, so touching them before onAttachedToEngine, including in
     * onDetachedFromEngine, throws UninitializedPropertyAccessException.
     */
    private lateinit var webContainerChannel: MethodChannel
    private lateinit var webContainerConfigChannel: WebContainerConfigChannel
    private lateinit var bridgeActionManagerChannel: BridgeActionManagerChannel
    private lateinit var webContainerRouterChannel: WebContainerRouterChannel


    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val binaryMessenger = binding.binaryMessenger
        initChannel(binaryMessenger)

        // 初始化其他通道
        webContainerConfigChannel = WebContainerConfigChannel(binaryMessenger)
        bridgeActionManagerChannel = BridgeActionManagerChannel(binaryMessenger)
        webContainerRouterChannel = WebContainerRouterChannel(binaryMessenger)
    }

    private fun initChannel(binaryMessenger: BinaryMessenger) {
        // The Dart side must open a channel with the same name, or its calls never reach
        // onMethodCall.
        webContainerChannel = MethodChannel(binaryMessenger, "xs.flutter.plugin/web_container")
        webContainerChannel.setMethodCallHandler(this)
    }

    private fun detach() {
        webContainerChannel.setMethodCallHandler(null)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        detach()

        // 销毁其他通道
        webContainerConfigChannel.detach()
        bridgeActionManagerChannel.detach()
        webContainerRouterChannel.detach()
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method){
            "noticeSplashJump"->{
                // The posted value is always null, so only the post itself carries meaning to
                // observers.
                LiveDataBus.get().getDefaultChannel("noticeSplashJump").postValue(null)
            }

            "evaluateRawJavaScript" -> {
                // The arguments must be a non-null String holding the script; any other value
                // makes the cast throw.
                val arguments = call.arguments as String
                val topActivity = ActivityUtils.getTopActivity()
                // The script runs only when the top activity is a NativeWebViewActivity; otherwise
                // the call is dropped.
                if (topActivity is NativeWebViewActivity) {
                    topActivity.webPageFragment.getWebView().javaCallJs(arguments)
                }
            }

            "startFlutterBoost" -> {
                // initOther runs synchronously on the calling thread before the fixed reply string
                // is sent.
                Log.d(tag, "启动 FlutterBoost")
                // 初始化其他依赖
                initOther()
                // 告诉 flutter 结果
                result.success("FlutterBoost初始化完毕")
            }

            // 描述: flutter 此方法会进行离线包列表的检查
            "checkLocalPackages" -> {
                val showOfflinePackageBean = ResUpdateController.showOfflinePackageBean()
                result.success(showOfflinePackageBean)
            }

            // flutter 注册依赖跳转方法，回调函数为空即可
            "registerPageBuilders" -> {
                // The arguments must be a map; a missing key is passed on through orEmpty rather
                // than as null.
                val arguments = call.arguments as Map<String, String>
                Log.d(tag, "注册可供跳转的flutter widget === ${arguments["key"]}")
                FlutterPageRegister.reg(arguments["key"].orEmpty())
            }

            "closeNiceLog"->{
                // Failure is reported through success with a message, not through error, so Dart
                // tells the outcomes apart by null versus text. The flag is stored only when
                // stopService returns true.
                val stopService = FloatingServiceUtil.stopService()
                if (stopService){
                    SPUtils.getInstance().put(KEY_SHOW_LOG_FLOAT, false)
                    //关闭悬浮窗
                    result.success(null)
                }else{
                    result.success("关闭悬浮窗失败")
                }
            }

            "invokeJsMethod"->{
                Log.d(tag, "flutter调用js方法")
                // The args entry must be a non-null map or the cast throws, while method may be
                // null and is forwarded as is.
                val arguments = call.arguments as Map<String, Any?>
                val method = arguments["method"]
                val args = arguments["args"] as Map<String, Any?>
                LiveDataBus.get().getAliveOwnerChannel(LiveDataConst.ON_FLUTTER_CALLED_JS)
                    .postValue(mapOf("method" to method, "args" to args))
            }

            "openNiceLog"->{
                val startService = FloatingServiceUtil.startFloatingButtonService()
                if (startService){
                    // Mirrors closeNiceLog: the flag becomes true only after the service starts,
                    // and failure comes back as text through success.
                    SPUtils.getInstance().put(KEY_SHOW_LOG_FLOAT, true)
                    result.success(null)
                }else{
                    result.success("启动悬浮窗失败,请检查权限是否赋予 ")
                }
            }


            // 加载离线包，加载完成后告诉 dart
            "checkRemoteWebResPackage" -> {
                Log.d(tag, "开始执行离线包更新")
                // The callback ignores isSuccess and errorMsg, so Dart gets the same reply either
                // way.
                ResUpdateController.requestNetRes { isSuccess, errorMsg ->
                    Log.d(tag, "更新完毕现在执行回调")
                    // 更新完成后执行其他初始化内容
                    StartUpEventController.createTempHtmlFiles()
                    // 给 flutter 发送消息
                    try {
                        // Posting to the main looper keeps the reply on the platform thread that
                        // Flutter channel replies need, whichever thread runs this callback.
                        Handler(Looper.getMainLooper()).post {
                            result.success("更新完毕,逐个注册")
                        }
                    }catch (e:Exception){
                        Log.d(tag, "执行回调出现错误: $e")
                    }
                }
            }
            else -> result.notImplemented()
        }
    }


    /**
     * The steps run in this order: downloader, QbSdk, MultiDex.install, then
     * StartUpEventController.init, whose callback only logs, so nothing here waits for it.
     */
    private fun initOther() {
        Initializer.initDownloader()

        Initializer.initQbSdk()

        MultiDex.install(ContextDep.context())
        // 资源匹配
        StartUpEventController.init {
            // 都准备就绪后回调
            Log.d("OfflinePackageUtilTag", "======================启动时初始化完毕")
        }
    }

    companion object {
        /**
         * Shared preferences key recording whether the floating log is on, written by openNiceLog
         * and closeNiceLog.
         */
        const val KEY_SHOW_LOG_FLOAT = "show_log_float"
        const val tag = "WebContainerPlugin"

        /**
         * Can be called without a plugin instance; initFlutterFunc always runs before
         * initFlutterBoost.
         */
        fun initFlutterBoost() {
            Initializer.initFlutterFunc()
            Initializer.initFlutterBoost()
        }
    }
}
