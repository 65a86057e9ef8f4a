/*
 * Connects Flutter calls on the "xs_push_plugin" channel to the native push SDK, to the shared
 * Config values and to UserConnectEngine. Either registerWith or onAttachedToEngine must run
 * first, because both call setContext, which sets the context and initialises the device id and
 * preferences that the handlers read. onMethodCall dispatches on the method name: initPushSDK
 * fills Config and starts XsPush and UserConnectEngine, and bindUser and unbindUser refuse to run
 * until XsPush reports that it is initialised. The activity callbacks keep the companion flag
 * MAIN_ACTIVITY_LAUNCHED, which decides which engine's messenger XsPushBridge registers on.
 */
package com.ixmeto.xs_push_plugin

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.igexin.sdk.PushManager
import com.ixmeto.xs_push_plugin.route.RouteActivity
import com.ixmeto.xs_push_plugin.util.LogUtil
import com.ixmeto.xs_push_plugin.vendor.UserConnectEngine
import com.ixmeto.xs_webview_plugin.util.PreferenceUtils

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class XsPushPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      LogUtil.e("registerWith")
      val channel = MethodChannel(registrar.messenger(), "xs_push_plugin")
      val plugin = XsPushPlugin()
      plugin.setContext(registrar.activeContext())
      channel.setMethodCallHandler(plugin)

      XsPushBridge.instance.registerMethodChannel(registrar.messenger())
    }

    /**
     * One value for the whole process, shared by every plugin instance (one per engine).
     * onAttachedToEngine reads it to decide whether a newly attached engine may take the bridge
     * channel.
     */
    @JvmField
    var MAIN_ACTIVITY_LAUNCHED = false
    const val ERROR_CONTEXT_NOT_INITIALIZED = "error_context_not_initialized"
  }

  /**
   * Must run before any handler that touches context, because context is lateinit and Config and
   * PreferenceUtils are initialised only here.
   */
  fun setContext(context: Context) {
    this.context = context;
    Config.initDeviceId(context)
    PreferenceUtils.init(context)
  }

  /// The MethodChannel that will the communication between Flutter and native Android
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel: MethodChannel
  private lateinit var context: Context
  private lateinit var messenger: BinaryMessenger
  /**
   * Set to true only on the instance whose activity attach changed MAIN_ACTIVITY_LAUNCHED from
   * false to true, so only that instance clears the flag when it detaches.
   */
  private var launchedApp = false

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    LogUtil.e("registeronAttachedToEngineWith")
    channel = MethodChannel((flutterPluginBinding.flutterEngine.dartExecutor as BinaryMessenger), "xs_push_plugin")
    val ctx = flutterPluginBinding.applicationContext
    setContext(ctx)
    channel.setMethodCallHandler(this)

    // The bridge gets its own channel on the same messenger, separate from the call handler set
    // here. Until an app screen runs, the engine that starts takes it (FlutterBoost's, or
    // RouteActivity's on a cold start); later the app's screen keeps it (onAttachedToActivity).
    messenger = flutterPluginBinding.binaryMessenger
    if (!MAIN_ACTIVITY_LAUNCHED) {
      XsPushBridge.instance.registerMethodChannel(messenger)
    }
  }

  /**
   * arguments: map--->
   *        appID
   *        appKey
   *        masterSecret
   *
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      //---------------------S3----Initialize SDK------------------------------------
      "initPushSDK" -> {
        val arguments = call.arguments<Map<*, *>>()
        if (arguments == null) {
          LogUtil.e("init failed!! argument is null")
          return
        }

        // Required keys use hard casts, so a missing or non-String value throws here, outside the
        // try below, instead of replying false.
        val pushAppId: String = arguments["pushAppId"] as String
        val appVersion: String = arguments["appVersion"] as String

        // huawei & xiaomi
        val xiaoMiAppId: String? = arguments["xiaoMiAppId"] as? String
        val xiaoMiAppKey: String? = arguments["xiaoMiAppKey"] as? String
        //new config
        val deviceId: String? = arguments["deviceId"] as? String
        val baseUrl: String? = arguments["baseUrl"] as? String

        // message box
        Config.AppInfo.appID = arguments["appID"] as String
        Config.AppInfo.appKey = arguments["appKey"] as String
        Config.AppInfo.masterSecret = arguments["masterSecret"] as String

        // config device id.
        if (!deviceId.isNullOrBlank()) {
          Config.deviceId = deviceId
        }
        // config base url
        if (baseUrl.isNullOrBlank()) {
          Config.BASE_URL = "http://msgbox.push-service.example/"
        } else {
          Config.BASE_URL = baseUrl
          Config.reset()
        }

        // Only exceptions thrown by these two init calls are turned into success(false).
        try {
          // init push sdk
          XsPush.instance.init(context, pushAppId, appVersion, xiaoMiAppId, xiaoMiAppKey);
          // init device info for bizType & userId & token ~~
          UserConnectEngine.init(context, PreferenceUtils.getString("flutter.key_push_client_id") ?: "")

          result.success(true)
        } catch (e: Exception) {
          result.success(false)
        }
        return;
      }
      "bindUser" -> {
        val arguments = call.arguments<Map<*, *>>()
        if (XsPush.instance.hasInit().not()) {
          LogUtil.e("you must call 'initPushSDK' before 'bindUser'")
          result.error("", "you must call 'initPushSDK' before 'bindUser'", "")
          return;
        }

        // All four values are optional, and nulls are passed on to UserConnectEngine unchanged.
        val userId = arguments?.get("userId") as? String
        val bizType = arguments?.get("bizType") as? String
        val token = arguments?.get("token") as? String
        val alias = arguments?.get("alias") as? String

        // A null alias leaves the alias already held in Config.AppInfo in place.
        if (alias != null) {
          Config.AppInfo.alias = alias
        }

        UserConnectEngine.bindUser(userId, bizType, token)

        // getui cid status
        val pushClientId = PreferenceUtils.getString("flutter.key_push_client_id")
        // The alias is bound only once a client id is stored, and the alias passed may still be
        // null.
        if (!pushClientId.isNullOrBlank()) {
          LogUtil.d("bindUser => cid不为空，绑定别名")
          UserConnectEngine.bindAlias(pushClientId, alias)
        }

        result.success(true);
        return;
      }
      "unbindUser" -> {
        val arguments = call.arguments<Map<*, *>>()
        if (XsPush.instance.hasInit().not()) {
          LogUtil.e("you must call 'initPushSDK' before 'unbindUser'")
          result.error("", "you must call 'initPushSDK' before 'unbindUser'", "")
          return;
        }
        // Each missing argument falls back to Config.AppInfo. For example, a call that carries
        // only userId unbinds with the stored bizType and token.
        UserConnectEngine.unbindUser(
            arguments?.get("userId") as? String ?: Config.AppInfo.userId,
            arguments?.get("bizType") as? String ?: Config.AppInfo.bizType,
            arguments?.get("token") as? String ?: Config.AppInfo.token)
        // Clearing the stored client id means a later bindUser skips bindAlias until a new id is
        // stored.
        PreferenceUtils.putStringImmediately("flutter.key_push_client_id", "")
        result.success(true);
        return;
      }

      "setDebugLogger" -> {// log listener
        val arguments = call.arguments<Map<*, *>>()
        // The value may be of any type, because it is only turned into a string when the tag is
        // built below.
        val TAG = arguments?.get("TAG") ?: "PUSH_LOG"// 可以自定义tag

        // Sends each SDK debug line to Logcat at info level under the chosen tag.
        PushManager.getInstance().setDebugLogger(context) { content ->
          Log.i("$TAG", content)
        }
        PushManager.getInstance().checkManifest(context)
        result.success(true)
        return;
      }

      "turnOnPush" -> {
        // The error code marks that the context is uninitialised, and the message names the method
        // that failed.
        if (!::context.isInitialized) {
          result.error(ERROR_CONTEXT_NOT_INITIALIZED, "turnOnPush", "");
          return;
        }
        PushManager.getInstance().turnOnPush(context);
        result.success(true);
        return;
      }

      "turnOffPush" -> {
        if (!::context.isInitialized) {
          result.error(ERROR_CONTEXT_NOT_INITIALIZED, "turnOffPush", "");
          return;
        }
        PushManager.getInstance().turnOffPush(context);
        result.success(true);
        return;
      }

      "setHwBadgeNum" -> {
        if (!::context.isInitialized) {
          result.error(ERROR_CONTEXT_NOT_INITIALIZED, "setHwBadgeNum", "");
          return;
        }

        val arguments = call.arguments<Map<*, *>>()
        // An absent or non-Int value is replaced by 0 before it is passed to the SDK.
        val badgeNum = arguments?.get("badgeNum") as? Int
        PushManager.getInstance().setHwBadgeNum(context, badgeNum ?: 0)
        result.success(true);
        return;
      }

      "isPushTurnedOn" -> {
        if (::context.isInitialized) {
          val pushTurnedOn = PushManager.getInstance().isPushTurnedOn(context)
          result.success(pushTurnedOn)
        } else {
          result.error(ERROR_CONTEXT_NOT_INITIALIZED, "isPushTurnedOn", "");
        }
        return
      }
      //---------------------E3----Initialize SDK------------------------------------

      //---------------------S2----Generate Uri for Webview------------------------------------
      "generateIntentUri" -> {
        // The !! and the hard casts mean that missing arguments, or arguments of the wrong type,
        // throw instead of returning an error.
        val arguments = call.arguments<Map<String, Any>>()!!
        val pkg = arguments["pkg"] as String
        val msgId = arguments["msgId"] as Int
        val pushType = arguments["pushType"] as Int
        val payload = arguments["payLoad"] as String
        generateIntentUri(pkg, msgId, pushType, payload, result)
        return
      }
      //---------------------E2----Generate Uri for Webview------------------------------------

      //---------------------S3---basic---------------------------
      "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
      //---------------------E3---basic---------------------------

      else -> {
        result.notImplemented()
      }
    }
  }

  private fun setBadgeForHW(num: Int) {
    val extra = Bundle()
    extra.putString("package", "com.ixmeto.push")
    extra.putString("class", "com.ixmeto.xs_push_plugin_example.MainActivity")
    extra.putInt("badgenumber", num)
    context.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra)
  }

  /**
   * Builds an explicit intent aimed at RouteActivity inside pkg and replies with its intent: URI
   * string. For pkg "a.b" the component is a.b/com.ixmeto.xs_push_plugin.route.RouteActivity.
   * msgId is stored as a Long extra while pushType stays an Int.
   */
  private fun generateIntentUri(pkg: String, msgId: Int, pushType: Int, payLoad: String, result: Result) {
    val intent = Intent()
    intent.setPackage(pkg)
    intent.putExtra("msgId", msgId.toLong())
    intent.putExtra("pushType", pushType)
    intent.putExtra("payload", payLoad)
    intent.action = "com.ixmeto.action.push"
    val name = ComponentName(pkg, "com.ixmeto.xs_push_plugin.route.RouteActivity")
    intent.component = name

    LogUtil.d("intent: ${intent.toUri(Intent.URI_INTENT_SCHEME)}")
    result.success(intent.toUri(Intent.URI_INTENT_SCHEME))
  }

  /**
   * The check avoids touching the lateinit channel on instances that never set it.
   */
  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    if (::channel.isInitialized) {
      channel.setMethodCallHandler(null)
    }
  }

  //callback for activity~~~~~~~~~~~~~
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // MAIN_ACTIVITY_LAUNCHED is set once any activity other than RouteActivity attaches; the
    // screen that set it sets it back to false when it detaches (onDetachedFromActivity).
    if (binding.activity !is RouteActivity) {
      // If MAIN_ACTIVITY_LAUNCHED is already true, this instance's launchedApp stays false, so its
      // detach will not reset the flag.
      if (!MAIN_ACTIVITY_LAUNCHED) launchedApp = true
      MAIN_ACTIVITY_LAUNCHED = true
      // A screen with its own engine (MainActivity) runs the app: the push events go to its engine
      if (binding.activity is FlutterActivity) {
        // messenger is the engine's messenger saved in onAttachedToEngine, so this moves the
        // bridge to the engine of this activity.
        XsPushBridge.instance.registerMethodChannel(messenger)
      }
    }
  }

  //callback for activity~~~~~~~~~~~~~
  override fun onDetachedFromActivityForConfigChanges() {
  }

  //callback for activity~~~~~~~~~~~~~
  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  //callback for activity~~~~~~~~~~~~~
  override fun onDetachedFromActivity() {
    // Only the instance that set the flag clears it. Config-change detaches go through the empty
    // callbacks above and leave both values as they are.
    if (launchedApp) {
      launchedApp = false
      MAIN_ACTIVITY_LAUNCHED = false
    }
  }

}
