/*
 * Takes configuration for the offline web package code from Flutter over a method channel and
 * hands it to process-wide initializers. "setApiEnv" stores the environment number, adds two jump
 * types and picks the package-info host from that number. It also sets the host, environment key
 * and package-name providers. "forceSetApiHost" hands a host to the same
 * OfflineUpdateHttpUtil.init, so the order of Dart's calls decides which host was given last.
 * "injectJavascript" gives the HTML rebuilder a JS block and a script-tag replacement.
 */
package com.ixmeto.offline.web_container.plugins

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.util.HtmlFileRebuildUtil
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.OfflineUpdateHttpUtil
import com.braranor.web_container.commu.JumpLinkHelper
import com.ixmeto.offline.web_container.common.JumpType
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.talderex.lib_offline_res_match.consts.CommConst

class WebContainerConfigChannel(messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {

    /**
     * Assigned in the init block near the end of the class; Kotlin runs it during construction, so
     * it is set before any call arrives.
     */
    var channel: MethodChannel

    companion object {
        const val pluginTag = "xs.flutter.plugin/web_container_config"
        const val tag = "WebContainerConfig"
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {

            "registerWebResourceCacheRule" -> {
                // 忽略该调用
            }

            "forceSetApiHost" -> {
                // A missing host becomes "" and is still passed on; the lambda returns the
                // captured value each time it is asked.
                val params = call.arguments as Map<String, String>
                val host: String = params["host"] ?: ""
                Log.d(tag, "forceSetOfflinePkgUpdateApiHost->$host")
                OfflineUpdateHttpUtil.init { host }
            }

            "setApiEnv" -> {
                val params = call.arguments as Map<String, Any?>
                // env must be an Int; a missing or non-integer value throws here.
                val apiEnv: Int = params["env"] as Int
                // A missing appId becomes "", and the package-name provider below then uses the
                // app's own package name.
                val appId:String = params["appId"] as String? ?: ""
                Log.d(tag, "setEnvironment->$apiEnv")
                //保存环境值
                SPUtils.getInstance("BaseUrl").put("env", apiEnv)
                //增加JS跳转原生H5（新页面）方式
                JumpLinkHelper.instance?.addJumpType(JumpType.OPEN_NEW_WEB_PAGE);
                JumpLinkHelper.instance?.addJumpType(JumpType.JUMP_FLUTTER);//添加跳转flutter页面
                // Only CommConst.DEV and CommConst.UAT pick the first two hosts. Any other number,
                // including an unknown one, falls through to the last host.
                val baseUrl = when (apiEnv) {
                    CommConst.DEV ->"http://172.16.8.180:3008" // 园区内测
                    CommConst.UAT -> "http://offline-test.example" // 公网内测baseUrl
                    else ->"http://offline.example"// 正式线baseUrl
                }
                //设置获取离线包信息的Host
                OfflineUpdateHttpUtil.init { baseUrl }
                //设置资源匹配当前环境
                OfflinePkgSaveSpUtil.init { apiEnv.toString() }
                //初始化自定义包名
                ResUpdateController.initAppPackageNameFunc {
                    // This is checked each time the provider runs, so an empty appId always yields
                    // the installed package name.
                    if (TextUtils.isEmpty(appId)) AppUtils.getAppPackageName() else appId
                }
            }

            "injectJavascript" -> {
                // Each missing key defaults to "" and is handed on unchanged.
                val params = call.arguments as Map<String, String>
                val jsCode: String = params["jsCode"] ?: ""
                val replacedScriptTag: String = params["replacedScriptTag"] ?: ""
                val replaceContent: String = params["replaceContent"] ?: ""

                //设置注入的JS代码块以及替换js脚本块的内容
                Log.d(tag, "injectJavascriptOnPageStart->$jsCode")
                HtmlFileRebuildUtil.init {
                    jsCode
                }
                HtmlFileRebuildUtil.initReplacedNodeConfig(
                    replacedScriptTag, replaceContent
                )
            }

            else -> return result.notImplemented()
        }
        // A matched branch that finishes without throwing ends here, including the ignored
        // registerWebResourceCacheRule, so Dart gets success(null). Unknown methods have already
        // returned through notImplemented.
        result.success(null)
    }

    /**
     * Posts to the main looper and asks Dart's "webResourceCacheRule" about the url, then passes
     * the Boolean reply to callback. On error or notImplemented, callback is never called.
     */
    private fun checkIfResNeedCache(url: String, callback: (res: Boolean?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            channel.invokeMethod("webResourceCacheRule", mapOf("url" to url), object : MethodChannel.Result{
                override fun success(result: Any?) {
                    Log.d("webResourceCacheRuleTag", "result - >$result")
                    // A null or non-Boolean reply throws here instead of reaching callback.
                    callback(result as Boolean)
                }

                override fun error(
                    errorCode: String?,
                    errorMessage: String?,
                    errorDetails: Any?
                ) {
                    Log.d(
                        "webResourceCacheRuleTag",
                        "error $errorCode $errorMessage $errorDetails"
                    )
                }

                override fun notImplemented() {
                    Log.d("webResourceCacheRuleTag", "notImplemented")
                }
            })
        }
    }

    init {
        this.channel = MethodChannel(messenger, pluginTag)
        this.channel.setMethodCallHandler(this)
    }

    /**
     * Only clears the channel handler; providers already passed to the initializers stay set.
     */
    fun detach() {
        this.channel.setMethodCallHandler(null)
    }
}
