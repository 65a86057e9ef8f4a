/*
 * In the main process only, initialises the web container modules and registers the native
 * handlers that web pages and Flutter call into. Push requests (initMessagePush, bindMessageUser,
 * unBindMessageUser, needLogin) are forwarded to Dart through MainActivity.channel, with each call
 * run on the main thread by postResult. Results are only logged, except a successful
 * initMessagePush, which is also posted to a LiveDataBus channel. WeChat requests (pay, share,
 * mini program) go to WxPlugin. The WeChat handler hands the push methods on to pushActions by
 * Kotlin delegation, so inspectJsCallNative must run before initWx.
 */
package com.example.xs_plate_stone

import android.app.Application
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.ProcessUtils
import com.bumptech.glide.Glide
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.braranor.web_container.delegate.JavaCallFlutterDelegate
import com.braranor.web_container.delegate.JsCallJavaDelegate
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.util.ActivityStackUtil
import com.braranor.wxpay.WxPlugin
import com.ixmeto.offline.web_container.WebContainerPlugin
import io.flutter.plugin.common.MethodChannel

class MyApplication :Application(){
    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs in every process of the app; returning here keeps all setup
        // below to the main process.
        if (!ProcessUtils.isMainProcess()){
            return
        }
        //模块相互调用重要，一定要初始化
        ContextDep.init(this)

        //初始化跳转
        WebContainerPlugin.initFlutterBoost()

        //数据通信
        inspectJsCallNative()
        JavaCallFlutterDelegate.initSpecialActions(object : JavaCallFlutterDelegate.NativeSpecialAction {
            override fun needLogin() {
                // Sends needLogin with no arguments; if the channel is still null, nothing is sent
                // and nothing is reported.
                postResult { MainActivity.channel?.invokeMethod("needLogin", null) }
            }

            // An empty string, not null, is given to the Java-to-Flutter side.
            override fun getUserInfo(): String = ""
        })
        //获取Activity生命周期
        ActivityStackUtil.initLifeCycleCallbacks(this)
        // Must follow inspectJsCallNative: the delegation in initWx reads pushActions when it
        // builds its object, and an unset lateinit would throw
        // UninitializedPropertyAccessException.
        initWx()
    }

    /**
     * Each read builds a new Handler, but every one of them posts to the same main looper.
     */
    private val mainHandler
        get() = Handler(Looper.getMainLooper())

    /**
     * A null runnable is ignored. Off the main thread, r is queued and runs later, so the caller
     * returns before the channel call is made. On the main thread, r runs inline.
     */
    private fun postResult(r: Runnable?) {
        if (r == null) {
            return
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(r)
        } else {
            r.run()
        }
    }

    /**
     * Set only by inspectJsCallNative; until then, any read throws.
     */
    private lateinit var pushActions: JsCallJavaDelegate.NativeSpecialAction

    private fun inspectJsCallNative() {
        // Kept for initWx: its NativeSpecialAction hands the push actions on to this one.
        pushActions = object :
            JsCallJavaDelegate.NativeSpecialAction {

            override fun initMessagePush(appId: String, isRelease: Boolean) {

                // Dart receives the arguments as a map with the keys appId and isRelease.
                val map = mapOf("appId" to appId, "isRelease" to isRelease)

                postResult {
                    MainActivity.channel?.invokeMethod(
                        "initMessagePush",
                        map,
                        object : MethodChannel.Result {
                            override fun success(result: Any?) {
                                Log.d(tag, "初始化已完成")
                                // Observers always get a string: the result's toString, or the
                                // fixed text when Dart returns null.
                                LiveDataBus.get().getAliveOwnerChannel("initMessagePush")
                                    .postValue(result?.toString() ?: "初始化已完成")
                            }

                            // Errors are only logged; nothing is posted to LiveDataBus, so
                            // observers of that channel get no value.
                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                Log.d(tag, "初始化error:${errorMessage}")
                            }

                            // If Dart has no handler for the method, the call ends here with no
                            // log and no post.
                            override fun notImplemented() {

                            }
                        }
                    )
                }
            }

            override
            fun bindMessageUser(userId: String, bizType: String, token: String) {

                // Three string arguments are sent under these keys; success and error are only
                // logged.
                val map = mapOf(
                    "userId" to userId,
                    "bizType" to bizType,
                    "token" to token
                )

                postResult {
                    MainActivity.channel?.invokeMethod(
                        "bindMessageUser",
                        map,
                        object : MethodChannel.Result {
                            override fun success(result: Any?) {
                                Log.d(tag, "绑定用户已完成")
                            }

                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                Log.d(tag, "绑定用户error:${errorMessage}")
                            }

                            override fun notImplemented() {

                            }
                        }
                    )
                }
            }

            override fun unBindMessageUser() {
                postResult {
                    // Sends null arguments; if the channel is null, the unbind request is silently
                    // skipped.
                    MainActivity.channel?.invokeMethod(
                        "unBindMessageUser",
                        null,
                        object : MethodChannel.Result {
                            override fun success(result: Any?) {
                                Log.d(tag, "解绑用户已完成")
                            }

                            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                                Log.d(tag, "解绑用户error${errorMessage}")
                            }

                            override fun notImplemented() {

                            }
                        }
                    )
                }
            }
        }
    }

    companion object{
        /**
         * Shared log tag for every push callback above.
         */
        const val tag = "PushApiTag"
    }

    private fun initWx() {
        // Members not overridden in this object, such as the three push methods, are forwarded to
        // pushActions.
        JsCallJavaDelegate.initSpecialActions(object: JsCallJavaDelegate.NativeSpecialAction by pushActions {

            override fun requestWxPay(mapString: String): Any? {
                // The JSON string is parsed into a Map and handed to WxPlugin; the method returns
                // null without waiting for any payment result.
                WxPlugin().sendPayRequest(ContextDep.context(), GsonUtils.fromJson(mapString, Map::class.java) as Map<String, Any>)
                return null
            }

            // Finishes each NativeWebViewActivity in the activity list; activities of other types
            // stay open.
            override fun popRoot() {
                // Back to the Flutter root, as the page router's closeAllPage does.
                ActivityUtils.getActivityList().filterIsInstance<NativeWebViewActivity>().forEach { it.finish() }
            }

            // Returns null here, while the Java-to-Flutter getUserInfo above returns an empty
            // string.
            override fun getUserInfo(): Any? {
                return null
            }

            override fun webpageShareToWx(mapString: String): Any? {

                // Missing keys become empty strings, so the share is still sent with blank fields.
                val title = JsonUtils.getString(mapString, "title") ?: ""
                val description = JsonUtils.getString(mapString, "description") ?: ""
                val webpageUrl = JsonUtils.getString(mapString, "webpageUrl") ?: ""
                val thumbImgUrl = JsonUtils.getString(mapString, "thumbImgUrl") ?: ""
                val thumbImgBase64 = JsonUtils.getString(mapString, "thumbImgBase64") ?: ""
                val scene = JsonUtils.getInt(mapString, "scene") //0-WXSceneSession，好友 1-WXSceneTimeline，朋友圈

                // Glide的同步加载不能在主线程
                Thread {
                // A base64 thumbnail wins over the URL. With neither of them, or after a failed
                // load, the share is sent with a null bitmap.
                var bitmap: Bitmap? = null
                if (thumbImgBase64.isNotBlank()) {
                    // Keeps the part after the first comma, e.g. "data:image/png;base64,AAAA"
                    // gives "AAAA"; input with no comma is taken whole.
                    val imgBase64 = thumbImgBase64.substringAfter(",") // 裁剪“data:image/png;base64,”前缀

                    try{
                        val b = Base64.decode(imgBase64, Base64.DEFAULT)
                        // submit().get() blocks until Glide has loaded the image; bad base64 or a
                        // failed load is logged and the bitmap stays null.
                        bitmap = Glide.with(ContextDep.context())
                            .asBitmap()
                            .load(b)
                            .submit()
                            .get()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }

                } else if (thumbImgUrl.isNotBlank()) {
                    try{
                        // Same blocking load as above, this time from the URL.
                        bitmap = Glide.with(ContextDep.context())
                            .asBitmap()
                            .load(thumbImgUrl)
                            .submit()
                            .get()
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }

                // Runs on the background thread, only after any thumbnail load has finished or
                // failed.
                WxPlugin().sendShareRequest(
                    ContextDep.context(),
                    title,
                    description,
                    webpageUrl,
                    scene,
                    bitmap
                )
                }.start()

                // Returns before the share is sent; the thread carries on the work on its own.
                return null
            }

            override fun textShareToWx(mapString: String): Any? {

                // A missing text becomes an empty string, and the request is still sent.
                val text = JsonUtils.getString(mapString, "text") ?: ""
                val scene = JsonUtils.getInt(mapString, "scene") //0-WXSceneSession，好友 1-WXSceneTimeline，朋友圈

                // Unlike the webpage share, this runs straight away on the caller's thread with no
                // background work.
                WxPlugin().sendShareRequestText(
                    ContextDep.context(),
                    text,
                    scene
                )

                return null
            }

            override fun imageShareToWx(mapString: String): Any? {

                // The URL is passed to WxPlugin as-is; no image is loaded here, unlike in
                // webpageShareToWx.
                val imageUrl = JsonUtils.getString(mapString, "imageUrl") ?: ""

                val scene = JsonUtils.getInt(mapString, "scene") //0-WXSceneSession，好友 1-WXSceneTimeline，朋友圈

                //TODO 图片分享
                WxPlugin().sendShareRequestImage(
                    ContextDep.context(),
                    imageUrl,
                    scene
                )

                return null
            }

            override fun openWxMiniProgram(mapString: String): Any? {

                val userName = JsonUtils.getString(mapString, "userName") ?: ""
                val path = JsonUtils.getString(mapString, "path") ?: ""
                // Passed straight to openMiniProgram without any range check.
                val type = JsonUtils.getInt(mapString, "type")

                WxPlugin().openMiniProgram(
                    ContextDep.context(),
                    userName,
                    path,
                    type
                )
                return null
            }

            // No update work is done; the caller always gets null.
            override fun callAppUpdate(mapString: String): Any? {
                return null
            }

        })
    }
}
