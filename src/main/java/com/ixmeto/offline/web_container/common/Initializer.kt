/*
 * Holds four separate setup routines for the file downloader, the Flutter page launcher, the X5
 * web kernel and the FlutterBoost engine, each getting the Application through ApplicationGetter.
 * initFlutterBoost installs a lifecycle listener whose onEngineCreated calls initFlutterHandler
 * and registers a platform view factory, so the method channel is set up only once an engine
 * exists. initQbSdk reports kernel download progress and X5 readiness to other code through
 * LiveDataBus channels rather than return values.
 */
package com.ixmeto.offline.web_container.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.Utils
import com.idlefish.flutterboost.containers.BoostFlutterActivity
import com.idlefish.flutterboost.interfaces.INativeRouter
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.braranor.web_container.bean.NativeWebViewBean
import com.braranor.web_container.commu.FlutterMethodHandler
import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter
import com.braranor.web_container.router.TextPlatformViewFactory
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst
import com.braranor.web_container.router.RouterConst

/**
 * 此处存放App中所有有侵入式的初始化逻辑
 * */
object Initializer {

    /**
     * Every connection the downloader creates gets a 15_000 ms connect timeout and a 15_000 ms
     * read timeout.
     */
    fun initDownloader() {
        //初始化下载框架
        FileDownloader.setupOnApplicationOnCreate(ApplicationGetter.getApplicationByReflection())
                .connectionCreator(
                        FileDownloadUrlConnection.Creator(
                                FileDownloadUrlConnection.Configuration()
                                        .connectTimeout(15_000) // set connection timeout.
                                        .readTimeout(15_000) // set read timeout.
                        )
                )
                .commit()
    }

    fun initFlutterFunc() {
        // PageRouter calls this lambda to open a Flutter page. It builds a BoostFlutterActivity
        // intent that uses a new engine and an opaque background, and passes the params to the
        // Flutter side.
        PageRouter.initFlutterFunc { targetPage: String, ctx: Context, requestCode: Int, params: Map<String, Any?> ->
            val flutterIntent = BoostFlutterActivity.withNewEngine().url(targetPage)
                    .params(params)
                    .backgroundMode(BoostFlutterActivity.BackgroundMode.opaque)
                    .build(ctx)

            // An Activity context starts the page for a result directly. Otherwise the top
            // activity is used so requestCode can still return a result. Only when no activity
            // exists is the page started as a plain new task, and then no result is delivered.
            if (ctx is Activity) {
                ctx.startActivityForResult(flutterIntent, requestCode)
            } else {
                if (ActivityUtils.getTopActivity() == null) {
                    // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                    // This assignment replaces any flags the builder had set.
                    flutterIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    ctx.startActivity(flutterIntent)
                } else {
                    ActivityUtils.getTopActivity().startActivityForResult(flutterIntent, requestCode)
                }
            }
            // The lambda has no path that returns false, so it reports true whenever one of the
            // branches above has started the intent.
            true
        }

    }

    /**
     * Lets the X5 kernel download over networks other than Wi-Fi, then registers listeners before
     * initialization starts so early events are not missed.
     */
    fun initQbSdk() {
        //优化WebView
        QbSdk.setDownloadWithoutWifi(true)

        val cb = object : TbsListener {
            override fun onDownloadFinish(errorCode: Int) {
                Log.d("appTag", "    内核下载完成")
            }

            override fun onInstallFinish(errorCode: Int) {
                Log.d("appTag", "    内核安装完成")
            }

            override fun onDownloadProgress(progress: Int) {
                Log.d("appTag", "   内核下载进度:${progress}")
                //通知
                LiveDataBus.get().getDefaultChannel(LiveDataConst.X5DownloadingProcess).postValue(progress)
            }
        }
        //注册下载回调
        QbSdk.setTbsListener(cb)

        val callback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(isX5Core: Boolean) {
                Log.d("appTag", " onViewInitFinished is $isX5Core")
                Log.d("appTag", " onViewInitFinished getTbsVersion=${QbSdk.getTbsVersion(ApplicationGetter.getApplicationByReflection())}")
                // Posts null on MainPageLoadUrl as a payload-free signal, and only when the X5
                // core is in use. If the system WebView is used instead, nothing is posted.
                if (isX5Core) {
                    LiveDataBus.get().getDefaultChannel(LiveDataConst.MainPageLoadUrl).postValue(null)
                }
            }

            override fun onCoreInitFinished() {
                Log.d("appTag", " onCoreInitFinished ")

            }
        }
        // 在子线程中进行x5内核初始化
        Thread {
            // initX5Environment runs on a new thread, and completion is reported only through the
            // callback methods above.
            QbSdk.initX5Environment(ApplicationGetter.getApplicationByReflection(), callback)
        }.start()
        // This line runs right after the thread starts, so the version it logs may be read before
        // initialization has finished.
        Log.d("appTag", "已经开始初始化X5 getTbsVersion=${QbSdk.getTbsVersion(ApplicationGetter.getApplicationByReflection())}")

    }

    fun initFlutterBoost() {
        // This is the native router given to FlutterBoost. Utils.assembleUrl merges urlParams into
        // the URL first, so the fallback page still receives them inside the URL string.
        val router: INativeRouter = INativeRouter { context, url, urlParams, requestCode, exts ->
            val assembleUrl = Utils.assembleUrl(url, urlParams)

            //优先根据Url地址打开
            if (PageRouter.openPageByUrl(assembleUrl, urlParams)) return@INativeRouter

            //如果按照Url地址打不开，则表示没注册，打开默认页面
            PageRouter.openPageByUrl(
                    RouterConst.NATIVE_PAGE_URL,
                    PageRouter.generateParamMap(
                            NativePageRegister.PrePageName.NATIVE_WEB_VIEW.name,
                            NativeWebViewBean("来自Flutter的独立页面跳转", assembleUrl)
                    )
            )
        }
        //监听引擎的生命周期回调
        val lifecycleListener: FlutterBoost.BoostLifecycleListener =
            object : FlutterBoost.BoostLifecycleListener {
                override fun beforeCreateEngine() {}

                /**
                 * 当引擎创建后
                 */
                override fun onEngineCreated() {
                    // The channel and the platform view factory are registered here because both
                    // need the engine FlutterBoost has just created.
                    Log.d("EngineTag", "onEngineCreated")
                    //初始化FlutterChannel
                    initFlutterHandler()

                    //Flutter注册PlatformView
                    val engine: FlutterEngine = FlutterBoost.instance().engineProvider()
                    val registry = engine.platformViewsController
                    // The view type id "plugins.test/view" must match the id the Dart side uses
                    // when it creates this platform view.
                    registry.registry.registerViewFactory("plugins.test/view", TextPlatformViewFactory(StandardMessageCodec.INSTANCE))
                }

                override fun onPluginsRegistered() {}
                override fun onEngineDestroy() {}
            }
        // IMMEDIATELY asks FlutterBoost to start the engine during init rather than on the first
        // Flutter page. Texture render mode is set for the Flutter views.
        val platform = FlutterBoost.ConfigBuilder(ApplicationGetter.getApplicationByReflection(), router)
                .isDebug(false)
                .whenEngineStart(FlutterBoost.ConfigBuilder.IMMEDIATELY)
                .renderMode(FlutterView.RenderMode.texture)
                .lifecycleListener(lifecycleListener)
                .build()

        FlutterBoost.instance().init(platform)
    }


    /**
     * Opens the "xs.flutter.io/duplex_communication" channel with ContextDep's context. It then
     * registers the action "函数名", which ignores its params and answers every call with the string
     * "map".
     */
    internal fun initFlutterHandler() {
        FlutterMethodHandler.initHandler(ContextDep.context(), "xs.flutter.io/duplex_communication")
        FlutterMethodHandler.registerAction("函数名") { paramMap: Map<String, Any>, flutterResult: MethodChannel.Result ->
                    flutterResult.success("map")
                }
    }

}
