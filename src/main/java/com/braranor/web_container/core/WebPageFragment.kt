/*
 * Hosts a web page in a fragment and bridges it to native code. It builds and configures the web
 * view, then loads either a URL or an HTML string. Page calls arrive in jsCallJava, which routes
 * each one by name and answers through XSBridge.Core.callbackJs with the call's id. Calls that
 * finish later (camera, photos, scan, download, location, push setup) keep their request in a
 * field and answer when a LiveDataBus event or an activity result arrives. Native-to-page events
 * go through javaCallJs, which queues them until onPageFinished marks the page ready. The inner
 * client serves offline or cached resources and tracks load errors.
 */
package com.braranor.web_container.core

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.tools.BitmapUtils
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.bean.RefreshBean
import com.talderex.lib_offline_res_match.consts.CommConst
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.controller.ResMatchController
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.talderex.lib_offline_res_match.util.DownloadUtil
import com.talderex.lib_offline_res_match.util.LogOutputUtil
import com.talderex.lib_offline_res_match.util.ThreadPool
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.braranor.web_container.base.BaseActivity
import com.braranor.web_container.base.BaseFragment
import com.braranor.web_container.bean.BiologicalAuthenticationResult
import com.braranor.web_container.bean.GetLocationEntity
import com.braranor.web_container.bean.JavaCallJsDataFormat
import com.braranor.web_container.bean.JsCallJavaDataFormat
import com.braranor.web_container.bean.SaveVideoSuccessResult
import com.braranor.web_container.bean.UploadFileEntity
import com.braranor.web_container.bean.UploadSuccessBean
import com.braranor.web_container.commu.JumpLinkHelper
import com.braranor.web_container.delegate.FlutterCallJavaDelegate
import com.braranor.web_container.delegate.JavaCallFlutterDelegate
import com.braranor.web_container.delegate.JavaCallJsDelegate
import com.braranor.web_container.delegate.JsCallJavaDelegate
import com.braranor.web_container.inters.BridgeAction
import com.braranor.web_container.inters.FlutterCallJavaActions
import com.braranor.web_container.inters.JavaCallFlutterActions
import com.braranor.web_container.inters.JavaCallJsActions
import com.braranor.web_container.inters.JsCallJavaActions
import com.braranor.web_container.page.OpenCameraResultBean
import com.braranor.web_container.util.Base64Util
import com.braranor.web_container.util.BlankCheckUtil
import com.braranor.web_container.util.ImgUtil
import com.braranor.web_container.util.ReflectUtil
import com.braranor.web_container.util.TimeCostCalculateUtil
import com.braranor.web_container.view.LoadingProgress
import com.ixmeto.filepicker.PickerManager
import com.xuexiang.xui.utils.StatusBarUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject
import com.google.gson.JsonParser

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst
import com.luck.picture.lib.config.PictureConfig

/**
 * Fragment built from the page address, a WebPageStyle value and optional inline HTML. When
 * htmlContent is not empty it is written to a temporary file and served for oriUrl. oriUrl is
 * saved in onSaveInstanceState and restored in onCreate, so a recreated fragment reloads the same
 * address.
 */
class WebPageFragment(
    internal var oriUrl: String = "",
    private var style: Int = WebPageStyle.FULL_SCREEN.value,
    private var htmlContent: String = "",
) : BaseFragment(), BridgeAction {

    /**
     * State shared by every instance of the fragment: callbacks that other code sets before a page
     * is shown, cache switches, and one HTTP client.
     */
    companion object {

        private val TAG = "webPageFragmentTag"

        /**
         * When set, initWebViewJsBride exposes a FlutterJsBridge under its bridgeName to every
         * page created afterwards.
         */
        var flutterChannelHandler:FlutterChannelHandler ?=null

        /**
         * 右按钮点击事件，需要单击事件时在外界绑定，不需要时解绑
         * 页面onStop时会被清空
         */
        var rightCustomImgBtnEvent: (() -> Unit)? = null

        /**
         * 右按钮的网络图片地址，设置后由本页面加载显示
         */
        var rightCustomImgBtnUrl: String? = null

        /**
         * 右按钮点击事件，需要单击事件时在外界绑定，不需要时解绑
         */
        var globalRightCustomImgBtnEvent: (() -> Unit)? = null
        /**
         * Supplies the token header value for sendRequest calls. It is invoked once per request,
         * so it can return a token that changes over time.
         */
        var tokenAction:()->String = {""}

        /** 是否开启懒人方式配置WebView，实现缓存动态资源，默认开启 */
        var enableCacheDynamicRes: Boolean = true

        /** 懒人方式配置WebView缓存黑名单，页面url包含其中任一项时不走动态缓存 */
        var blackList = mutableListOf("rock-web")

        /**
         * Built once, on first use, and shared by all instances. Its interceptor adds the token
         * header only when the request host equals the request tag. dealSendRequest sets that tag
         * to the host of oriUrl, so calls to any other host go out without the token.
         */
        val httpClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .addInterceptor(object :Interceptor{
                    override fun intercept(chain: Interceptor.Chain): Response {
                        // newBuilder copies the original request, so the added header does not
                        // change the request object that was passed in.
                        val requestBuilder = chain.request().newBuilder()
                        // 登录token只带给发起请求的页面自己的host（请求的tag）
                        if (chain.request().url().host() == chain.request().tag()) requestBuilder.addHeader("token",tokenAction.invoke())
                        return chain.proceed(requestBuilder.build())
                    }
                })
                .build()
        }
    }

    /** 以下为内部数据成员 */
    lateinit var mWebView: X5WebView
    /**
     * Each pending-call field holds the page's bridge request until its result arrives, so the
     * answer can carry the matching id. A new call of the same kind replaces the stored one, so
     * only the latest request of each kind is answered.
     */
    private var downloadData: JsCallJavaDataFormat? = null
    private var getLocationData: JsCallJavaDataFormat? = null
    private var ifKeyboardAutoAdaption: Boolean = false
    /**
     * Counts how often the page has been shown. webViewWillAppear passes the current value and
     * then increments it, so the first notification carries 0.
     */
    private var inited = 0
    /**
     * Set once by startLocationListener and never reset, so that listener is registered at most
     * once per fragment.
     */
    var locationListenerStarted = false
    private var locationMapSelectedData: JsCallJavaDataFormat? = null
    /**
     * Counts location fixes. It is shared by startLocationListener and getLocationByAMap, and
     * getLocationByAMap resets it to 0 when it starts and after it reports.
     */
    private var locationTime: Int = 0
    private var openCameraData: JsCallJavaDataFormat? = null
    private var openFileChooseData: JsCallJavaDataFormat? = null
    private var openPhotoData: JsCallJavaDataFormat? = null
    private var pushApiInit: JsCallJavaDataFormat? = null
    private var scanCodeData: JsCallJavaDataFormat? = null
    var setLeadingActionData: JsCallJavaDataFormat? = null
    var setTailingActionData: JsCallJavaDataFormat? = null
    /**
     * File-input callbacks handed over by the chrome client. uploadFile expects one Uri and
     * uploadFiles expects an array. Each one is answered once in onActivityResult or
     * dealOpenCameraResult and then set to null.
     */
    internal var uploadFile: ValueCallback<Uri>? = null
    internal var uploadFiles: ValueCallback<Array<Uri>>? = null

    /** webView运行状态标记 */
    private var webViewReady: Boolean = false
    private var ifDebug = CommConst.IS_DEBUG
    /**
     * Tells the page when the app moves to the foreground or background. It is registered in
     * onCreate and removed in onDestroy, and its events are queued like any other javaCallJs call
     * while the page is loading.
     */
    val lis = object : Utils.OnAppStatusChangedListener {
        override fun onForeground(activity: Activity?) {
            javaCallJs("appDidBecomeActive", mapOf())
        }

        override fun onBackground(activity: Activity?) {
            javaCallJs("appWillBecomeInactive", mapOf())
        }
    }

    /** WebView发生错误的页面  */
    private val mErrView: View by lazy {
        // Inflated on first use. initWebErrorPage adds it to the same container after the web
        // view, so it draws on top of the page while visible.
        View.inflate(activity, R.layout.web_error_page, null)
    }

    /**
     * Each delegate is created lazily with this fragment, so it can call back into the fragment's
     * web view and fields.
     */
    private val javaCallJsDelegate: JavaCallJsActions by lazy { JavaCallJsDelegate(this) }

    private val jsCallJavaDelegate: JsCallJavaActions by lazy { JsCallJavaDelegate(this) }

    val javaCallFlutterDelegate: JavaCallFlutterActions by lazy { JavaCallFlutterDelegate(this) }

    private val flutterCallJavaDelegate: FlutterCallJavaActions by lazy{ FlutterCallJavaDelegate(this) }

    /**
     * Request code used by openFileChooseProcess. onActivityResult matches it to answer uploadFile
     * or uploadFiles.
     */
    private val REQUEST_CODE_OPEN_FILE_CHOOSER = 101

    /** 性能计时部分数据 */
    internal var firstProgressTime: Long = -1

    /**
     * Runnables created by javaCallJs while webViewReady is false. onPageFinished runs them in the
     * order they were added and removes each one.
     */
    private val todoTask = ArrayList<Runnable>()

    /** true表示加载成功，否则显示网页加载出错 重新加载界面 */
    var mIsLoadSuccess = true

    private val disable = 120
    private val enable = 255

    internal var ifEnableProgress: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * The timer starts before the web view loads, so the stopTimer call in onPageFinished measures
     * the first page load. initWebView must run first because it assigns mWebView, which every
     * later step uses. If there is no activity, mWebView stays unassigned and later access throws.
     */
    override fun initViews() {
        TimeCostCalculateUtil.startTimer()
        initWebView()
        initWebErrorPage()
        initView()
        initTitleBarStyle()
        doRegisterKeyboardEvent()
    }

    /**
     * Only matters in styles other than FULL_SCREEN. When true, keyboard height changes are no
     * longer sent to the page there.
     */
    fun setIfKeyboardAutoAdaption(arg : Boolean = false){
        ifKeyboardAutoAdaption = arg
    }

    fun getWebView(): X5WebView {
        return mWebView
    }

    /**
     * Removes the listeners added in onCreate and onResume. networkListener is added again on
     * every onResume.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppUtils.unregisterAppStatusChangedListener(lis)
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener)
    }

    private fun registerAppStatusChangedLis() {
        AppUtils.registerAppStatusChangedListener(lis);
    }

    /**
     * Maps the integer style from the constructor to its WebPageStyle. A value that matches none
     * of the four leaves the layout's default title bars unchanged.
     */
    private fun initTitleBarStyle(){
        Log.d("initTitleBarStyle",style.toString())
        when{
            style == WebPageStyle.FULL_SCREEN.value -> {
                switchWebPageTitleBarStyle(WebPageStyle.FULL_SCREEN)
            }
            style == WebPageStyle.MINI_PROGRAM.value -> {
                switchWebPageTitleBarStyle(WebPageStyle.MINI_PROGRAM)
            }
            style == WebPageStyle.NAVIGATION.value -> {
                switchWebPageTitleBarStyle(WebPageStyle.NAVIGATION)
            }
            style == WebPageStyle.STATUE_BAR_PADDING.value -> {
                switchWebPageTitleBarStyle(WebPageStyle.STATUE_BAR_PADDING)
            }
        }
    }

    /**
     * The keyboard height arrives in pixels and is converted to dp before being sent. In
     * FULL_SCREEN it is always sent; in other styles it is sent only when ifKeyboardAutoAdaption
     * is false.
     */
    private fun doRegisterKeyboardEvent(){
        activity?.let {
            KeyboardUtils.registerSoftInputChangedListener(it) { height ->
                val dp = SizeUtils.px2dp(height.toFloat())
                Log.d("KeyboardUtilsTag", "键盘高度发生变化:" + height+"  转化成DP："+dp)
                if (style == WebPageStyle.FULL_SCREEN.value){
                    tellH5KeyboardChanged(dp)
                }else if(!ifKeyboardAutoAdaption){
                    tellH5KeyboardChanged(dp)
                }
            }
        }
    }

    /**
     * Sends the height as a string, for example "260", plus ifUseX5, which is "true" when the web
     * view has an X5 extension and "false" otherwise.
     */
    private fun tellH5KeyboardChanged(dpSize : Int){
        val mapOf = mapOf(
            "height" to dpSize.toString(),
            "platform" to "android",
            "ifUseX5" to "${!(mWebView.x5WebViewExtension == null)}"
        )
        javaCallJs("onKeyboardHeightChange", mapOf)
    }

    override fun initListeners() {
        initEventLis()
    }

    /**
     * 实例化JS调用Java接口
     */
    private fun initWebViewJsBride() {
        // Messages posted by the page through this interface go straight to jsCallJava, on
        // whatever thread the web view uses for JavaScript interface calls.
        mWebView.addJavascriptInterface(object : WebViewJavaScriptFunctionOfficial() {
            @JavascriptInterface
            override fun postMessage(iam: String) {
                jsCallJava(iam)
            }
        }, CommConst.JS_CALL_JAVA_BRIDGE_NAME)

        //flutter的jsbridge注入到本页面
        flutterChannelHandler?.let {
            // The Flutter bridge is added under the handler's own name, so the page can reach it
            // alongside the main bridge.
            mWebView.addJavascriptInterface(FlutterJsBridge(it), it.bridgeName)
        }
    }

    /**
     * Runs only when an activity is attached. It creates the web view, attaches the clients and
     * bridges before loading anything, configures the settings, and then loads the page.
     */
    @SuppressLint("SetJavaScriptEnabled", "ObsoleteSdkInt")
    private fun initWebView() {
        //activity有可能null
        activity?.let { ctx ->
            mWebView = X5WebView(this)
            mWebView.webViewClient = MyWebViewClient()
            initWebChromeClient()
            // JS调用Java接口
            initWebViewJsBride()
            mWebView.setDebugMode(ifDebug)
            val webView = requireView().findViewById<FrameLayout>(R.id.fl_webview_content)
            webView.addView(mWebView, FrameLayout.LayoutParams(-1, -1))
            val webSettings = mWebView.settings
            // The existing user agent is kept and a suffix is appended, so pages can detect that
            // they run inside this container.
            var ua = webSettings.getUserAgentString()
            mWebView.settings.setUserAgent(ua + "; env=umeAndroidApp")
            with(webSettings) {
                setAllowFileAccess(true)
                layoutAlgorithm = com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                setSupportZoom(true)
                builtInZoomControls = true
                useWideViewPort = true
                setSupportMultipleWindows(false)
                setAppCacheEnabled(false)
                setDomStorageEnabled(true)
                javaScriptEnabled = true
                setGeolocationEnabled(true)
                setAppCacheMaxSize(Long.MAX_VALUE)
                // getDir creates the app-private directory if it is missing and returns it. Mode 0
                // is Context.MODE_PRIVATE.
                val appCachePath = ctx.getDir("appcache", 0).path
                setAppCachePath(appCachePath)
                val dir = ctx.getDir("databases", 0).path
                setDatabasePath(dir)
                setGeolocationDatabasePath(ctx.getDir("geolocation", 0).path)
                pluginState = com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND
                // Mixed content is refused on API 21 and above, so an https page cannot load http
                // sub-resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
            }
            //看看是否需要加载字符串而不是url，如果有值，则把字符串写到临时文件，然后加载
            if (TextUtils.isEmpty(htmlContent)){
                mWebView.loadUrl(oriUrl)
            }else{
                // The current time in milliseconds names the file, so each inline page gets its
                // own temporary file.
                val filePath = OfflinePkgSaveSpUtil.tempFileSavePath + System.currentTimeMillis() + ".html"
                Log.d("FileIOUtilsTag", "写入htmlContent到本地文件 $filePath")
                FileIOUtils.writeFileFromBytesByChannel(filePath, htmlContent.toByteArray(), false, true)
                val tmpBackUpHtml = "file://${OfflinePkgSaveSpUtil.tempFileSavePath}"
                Log.d("FileIOUtilsTag", "写入完成，现在加载..."+tmpBackUpHtml)

                Log.d("obtainTag", "第4步，更改之后的将html内容存为临时文件： \n $filePath")
                //把临时文件注册为oriUrl对应的离线页面
                Log.d("obtainTag", "第5步，将临时文件存进离线包注册表：" + " \n "+oriUrl+" - "+filePath + " - dynamicHtml")
                // The file is registered against oriUrl and then oriUrl itself is loaded, not the
                // file path. The page therefore keeps its normal address while its content comes
                // from the registered file.
                ResMatchController.registerDynamicPage(oriUrl,filePath)
                mWebView.loadUrl(oriUrl)
            }
            // Cookies are synced after the load is started.
            CookieSyncManager.createInstance(ctx)
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Must run after initWebView, because clicking the error view reloads mWebView. The click also
     * hides the view, and onPageFinished decides again whether to show it.
     */
    private fun initWebErrorPage() {
        val webView = requireView().findViewById<FrameLayout>(R.id.fl_webview_content)
        webView.addView(mErrView, FrameLayout.LayoutParams(-1, -1))
        mErrView.setOnClickListener {
            mWebView.reload()
            mErrView.visibility = View.GONE
        }
        mErrView.visibility = View.GONE
    }

    /**
     * All LiveDataBus observers use viewLifecycleOwner, so they stop when the fragment's view is
     * destroyed.
     */
    private fun initEventLis(){
        //登录态变化
        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.LOGIN_STATE)
            .observe(viewLifecycleOwner){
                Log.d("LiveDataBusTag","登录状态变更 ${it}")
                // A value of 1 means logged in; any other value is treated as logged out.
                if (it == 1) {
                    flutterCallJavaDelegate.loginNotify()
                } else {
                    //登出
                    flutterCallJavaDelegate.signOutNotify()
                }
            }

        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.ON_FLUTTER_CALLED_JS)
            .observe(viewLifecycleOwner){
                // The event must be a map with a String "method" and a map "args"; a different
                // shape throws a cast exception. The call is forwarded to the page as a javaCallJs
                // event.
                val map = it as Map<String,Any>
                val action = map["method"] as String
                val args = map["args"] as Map<String,Any>
                //FlutterCall的内容，给自己的web调用
                javaCallJs(action,args)
            }

        //点击后退
        requireView().findViewById<LinearLayout>(R.id.iv_left).setOnClickListener {
            onBack()
        }
        //点击左按钮
        requireView().findViewById<TextView>(R.id.tv_left).setOnClickListener {
            // The title bar buttons answer the id of the page's last setLeadingAction or
            // setTailingAction call. Before the page makes that call, a click does nothing.
            setLeadingActionData?.let {
                javaCallJsCallback(it.id)
            }
        }
        //点击右按钮
        requireView().findViewById<TextView>(R.id.tv_right).setOnClickListener {
            setTailingActionData?.let {
                javaCallJsCallback(it.id)
            }
        }
        //右按钮图片样式
        rightCustomImgBtnUrl?.let {
            // The image URL and both click handlers are read once, when the view is set up. The
            // page-specific handler is attached after the global one, so it replaces the global
            // one when both are set.
            Glide.with(this).load(it).into(requireView().findViewById<ImageView>(R.id.iv_right))
        }
        //右按钮点击事件
        globalRightCustomImgBtnEvent?.let { event ->
            requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener { event() }
        }
        //右按钮点击事件
        rightCustomImgBtnEvent?.let { event ->
            requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener { event() }
        }
        //点击关闭
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { activity?.finish() }
        //mini样式左按钮
        requireView().findViewById<View>(R.id.v_mini_left).setOnClickListener { }
        //mini样式右按钮
        requireView().findViewById<View>(R.id.v_mini_right).setOnClickListener { }

        //订阅推送初始化成功广播
        LiveDataBus.get()
            .getAliveOwnerChannel("initMessagePush")
            .observe(viewLifecycleOwner){
                // The push setup result may be null; dealPushApiInitResult reports null or empty
                // as a failure.
                dealPushApiInitResult(it as String ?)
            }

        //扫码结果
        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.ON_SCAN_CODE_RESULT)
            .observe(viewLifecycleOwner){
                dealScanCodeResult(it as String)
            }

        //地图选点结果
        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.LOCATION_MAP_SELECTED)
            .observe(viewLifecycleOwner){
                dealLocationMapSelectedResult(it as String)
            }

        //文件下载成功
        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.ON_FILE_DOWNLOAD_SUCC)
            .observe(viewLifecycleOwner){
                // A downloaded image is added to the media store and a scan broadcast is sent; an
                // .mp4 file goes through MediaSaveUtil. Either way the page is then told the path.
                val result = it as String
                if (ImageUtils.isImage(result)){
                    MediaStore.Images.Media.insertImage(
                        ContextDep.context().contentResolver, result, result.substring(
                            result.lastIndexOf("/") + 1
                        ), null
                    )
                    // Uses the raw event value for the file URI, which is the same string as
                    // result.
                    ContextDep.context().sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.parse("file://" + it)
                        )
                    )
                }else if (result.endsWith(".mp4")){
                    MediaSaveUtil.insertIntoMediaStore(ContextDep.context(),true,File(result),System.currentTimeMillis())
                    MediaSaveUtil.scanFile(ContextDep.context(),result)
                }
                // Clears downloadData after answering, so only one result is reported per download
                // request.
                dealDownloadFileResult(it as String)
            }

        //离线包下载状态变更
        LiveDataBus.get()
            .getDefaultChannel(LiveDataConst.WEB_FRAGMENT_LOADING_TOGGLE)
            .observe(viewLifecycleOwner){
                // statue true means a package download is in progress, and the progress text is
                // shown only for this page's package. false hides the overlay for any page, but
                // reloads only the matching page so it picks up the new files.
                val ref = it as RefreshBean
                if (ref.statue){
                    if (checkRight(ref.url)){
                        requireView().findViewById<LoadingProgress>(R.id.progress_view).visibility = View.VISIBLE
                        requireView().findViewById<LoadingProgress>(R.id.progress_view).setLoadingMessage(ref.progress)
                    }
                }else{
                    requireView().findViewById<LoadingProgress>(R.id.progress_view).visibility = View.GONE
                    if(checkRight(ref.url)){
                        mWebView.reload()
                    }
                }
            }

        //打开相机拍照的结果
        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.ON_OPEN_CAMERA_RESULT)
            .observe(viewLifecycleOwner){
                dealOpenCameraResult(it as OpenCameraResultBean?)
            }

        //文件是否下载中
        LiveDataBus.get()
            .getAliveOwnerChannel(LiveDataConst.ON_FILE_DOWNLOADING)
            .observe(viewLifecycleOwner){
                // Values strictly between 0 and 1 show a percentage; 0.456 is shown as "45.6%". A
                // value of 0 or less, or 1 or more, hides the overlay.
                val progress = it as Float
                if (!(progress <= 0f) && !(progress >= 1f)){
                    requireView().findViewById<LoadingProgress>(R.id.progress_view).visibility = View.VISIBLE
                    requireView().findViewById<LoadingProgress>(R.id.progress_view).setLoadingMessage(String.format("%.1f",progress*100)+"%")
                }else{
                    requireView().findViewById<LoadingProgress>(R.id.progress_view).visibility = View.GONE
                }
            }

        //监测其它页面的离线包更新
        LiveDataBus.get()
            .getDefaultChannel(LiveDataConst.RES_UPDATE_PROMPT)
            .observe(viewLifecycleOwner, ResUpdatePromptObserver(this))

        //手机短信接收
        LiveDataBus.get()
            .getDefaultChannel("incomingMessageFromTiPhone")
            .observe(viewLifecycleOwner){
                // Both message events pass the map on to the page unchanged, under the same event
                // name.
                val map = it as Map<String, Any>
                javaCallJs("incomingMessageFromTiPhone", map)
            }
        //对应电话事件回调
        LiveDataBus.get()
            .getAliveOwnerChannel("eventListenerFromTiPhone")
            .observe(viewLifecycleOwner){
                val map = it as Map<String, Any>
                Log.d("TiPhonePluginTag", "eventListenerFromTiPhone-> $map")
                javaCallJs("eventListenerFromTiPhone", map)
            }
    }

    /**
     * Substring test on the page address. Any package URL fragment that appears inside oriUrl
     * counts as this page, so a short fragment can match several pages.
     */
    private fun checkRight(url: String): Boolean {
        return oriUrl.contains(url)
    }

    /**
     * Only the page-specific right-button handler is cleared here; globalRightCustomImgBtnEvent
     * stays set. A handler registered for one page therefore does not carry over to the next
     * page's setup.
     */
    override fun   onStop() {
        super.onStop()
        rightCustomImgBtnEvent = null
    }

    /**
     * 切换所有标题头部的样式
     * 1. 完全没有任何标题头，只有webView
     * 2. mini样式标题头
     * 3. 普通的导航条标题头
     * 4. 无标题头，webView顶部留出状态栏高度，状态栏为白色
     */
    fun switchWebPageTitleBarStyle(style : WebPageStyle){
        // Exceptions thrown while posting are printed and ignored. Exceptions thrown later, inside
        // the posted block, are not caught here.
        try{
            activity?.let{
                ctx->
                ctx.runOnUiThread {
                    // The block runs later on the UI thread, when the fragment may already be
                    // detached; without this check, requireView would throw.
                    activity ?: return@runOnUiThread
                    ImmersionBar.with(this@WebPageFragment) // 不要使用 activity 传值
                        .statusBarColor(R.color.transparent)     //状态栏颜色，不写默认透明色
                        .fitsSystemWindows(false)
                        .statusBarDarkFont(true)
                        .autoDarkModeEnable(true)
                        .init()
                    // Each style sets both title bar includes explicitly, so switching between
                    // styles never leaves both visible.
                    when(style){
                        WebPageStyle.NAVIGATION ->{
                            requireView().findViewById<View>(R.id.include_title_bar).visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.include_title_bar_mini).visibility = View.GONE
                        }
                        WebPageStyle.MINI_PROGRAM ->{
                            requireView().findViewById<View>(R.id.include_title_bar).visibility = View.GONE
                            requireView().findViewById<View>(R.id.include_title_bar_mini).visibility = View.VISIBLE
                        }
                        WebPageStyle.FULL_SCREEN ->{
                            requireView().findViewById<View>(R.id.include_title_bar).visibility = View.GONE
                            requireView().findViewById<View>(R.id.include_title_bar_mini).visibility = View.GONE
                            ImmersionBar.with(this@WebPageFragment) // 不要使用 activity 传值
                                .statusBarColor(R.color.transparent)     //状态栏颜色，不写默认透明色
                                .fitsSystemWindows(false)
                                .statusBarDarkFont(true)
                                .autoDarkModeEnable(true)
                                .init()
                        }
                        WebPageStyle.STATUE_BAR_PADDING ->{
                            requireView().findViewById<View>(R.id.include_title_bar).visibility = View.GONE
                            requireView().findViewById<View>(R.id.include_title_bar_mini).visibility = View.GONE
                            // Pads the web content by the status bar height, so the page starts
                            // below a white status bar instead of underneath it.
                            requireView().findViewById<FrameLayout>(R.id.fl_webview_content).setPadding(0,
                                StatusBarUtils.getStatusBarHeight(activity),0,0)
                            ImmersionBar.with(this@WebPageFragment) // 不要使用 activity 传值
                                .statusBarColor(R.color.white)     //状态栏颜色，不写默认透明色
                                .fitsSystemWindows(false)
                                .statusBarDarkFont(true)
                                .autoDarkModeEnable(true)
                                .init()
                        }
                        else->{

                        }
                    }

                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
        }

    }

    /**
     * Only "0", "1" and "3" are handled; any other value leaves the status bar as it is. "0"
     * changes only the colour and keeps the current font shade.
     */
    fun switchStatueBarStyle(style: String) {
        activity?.let {
            try {
                it.runOnUiThread {
                    // Posted to the UI thread, so the page can call this from the bridge thread.
                    when (style) {
                        "0" -> {
                            //透明
                            ImmersionBar.with(this@WebPageFragment) // 不要使用 activity 传值
                                .statusBarColor(R.color.transparent) //状态栏颜色，不写默认透明色
                                .init()
                        }
                        "1" -> {
                            //透明，前景字体浅色
                            ImmersionBar.with(this@WebPageFragment) // 不要使用 activity 传值
                                .statusBarColor(R.color.transparent) //状态栏颜色，不写默认透明色
                                .statusBarDarkFont(false)
                                .init()
                        }
                        "3" -> {
                            //透明，前景字体深色
                            ImmersionBar.with(this@WebPageFragment) // 不要使用 activity 传值
                                .statusBarColor(R.color.transparent) //状态栏颜色，不写默认透明色
                                .statusBarDarkFont(true)
                                .init()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initView() {
        // The buttons below stay wired to style switches, but their container is hidden, so users
        // cannot reach them.
        val listLayout = requireView().findViewById<LinearLayout>(R.id.ll_btn)
        listLayout.visibility = View.GONE
        //切换到mini
        requireView().findViewById<Button>(R.id.btn_java_call_js).setOnClickListener {
            switchWebPageTitleBarStyle(WebPageStyle.MINI_PROGRAM)
        }
        //切换到非mini
        requireView().findViewById<Button>(R.id.btn_java_call_js2).setOnClickListener {

            switchWebPageTitleBarStyle(WebPageStyle.FULL_SCREEN)
        }
        //显示导航条标题
        requireView().findViewById<Button>(R.id.btn_java_call_js3).setOnClickListener {
            switchWebPageTitleBarStyle(WebPageStyle.NAVIGATION)
        }
    }

    /**
     * 选择本地文件
     *
     * @param acceptType
     */
    internal fun openFileChooseProcess(acceptType: Array<String>? = null) {
        val i = android.content.Intent(android.content.Intent.ACTION_GET_CONTENT)
        i.addCategory(android.content.Intent.CATEGORY_OPENABLE)
        i.type = "*/*"
        acceptType?.let {
            i.putExtra(Intent.EXTRA_MIME_TYPES, it)
        }
        startActivityForResult(
            android.content.Intent.createChooser(i, "fileChooserTag"),
            REQUEST_CODE_OPEN_FILE_CHOOSER
        )
    }


    private fun initWebChromeClient() {
        mWebView.webChromeClient = WebPageChromeClient(this)
    }

    /** 以下为表层和java通信的方法 */
    private fun transMap(ori:Map<String,Any> ?) : Map<String,Any> {
        // Turns a Double whose fraction is zero into an Int and leaves all other values unchanged.
        // For example, 3.0 becomes "3.0", the text after the point is "0" with signum 0, so 3 is
        // stored. For 2.5 the text after the point is "5", which is positive, so 2.5 stays. A null
        // map gives an empty map.
        val mapNew = mutableMapOf<String, Any>()
        ori?.forEach {
            if (it.value is Double) {
                val value = it.value.toString()
                val decimalPointIndex = value.indexOf(".") + 1
                val desiredDecimal = value.substring(decimalPointIndex).toBigDecimal()
                if (desiredDecimal.signum() > 0) {
                    mapNew[it.key] = it.value
                } else {
                    mapNew[it.key] = (it.value as Double).toInt()
                }
            } else {
                mapNew[it.key] = it.value
            }

        }
        return mapNew
    }

    /**
     * js调用java：XSBridge.postMessage("{}");
     */
    override fun jsCallJava(params: String?) {
        // Route order matters: the filter map, then each deal* handler in turn, then the title-bar
        // bookkeeping, then reflection on jsCallJavaDelegate. The first route that accepts the
        // call ends it. Input that does not parse is dropped without any reply.
        log("jsCallJava---> $params")
        if (params == null) {
            return
        }
        var data: JsCallJavaDataFormat ? = try {
            GsonUtils.fromJson(params, JsCallJavaDataFormat::class.java)
        }catch (e:Throwable){
            null
        }
        data?.let {
            // Missing args become an empty JSON object, so every handler receives valid JSON text.
            val argJsonObj = JSONObject(it.args ?: emptyMap<String, Any>())
            //按照给定的action map进行分发
            for (pair in MethodInterceptor.filterActionMap) {
                // A match in the filter map gets the converted args from transMap. Its callback
                // reports status true only for a non-empty result, and a blank result is sent as
                // {}.
                if (pair.key == it.name) {
                    Log.d("filterActionMap","java层传来的是：${it.args} 进行特殊转化")
                    val mapNew = transMap(it.args)
                    Log.d("filterActionMap","手动转化之后的map是$mapNew")
                    (pair.value)(mapNew) { functionRes->
                        val callRes =
                            "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + !TextUtils.isEmpty(
                                functionRes
                            ) + ", args:" + (if(functionRes.isBlank()) "{}" else functionRes) + "})"
                        mWebView.javaCallJs(callRes)
                    }
                    return
                }
            }

            // Each deal* method returns true when it has taken the call. Some of them answer
            // later, through stored request fields or async callbacks.
            if (dealLocationMapSelect(it, argJsonObj.toString())) {
                return
            }

            if (dealSaveExcel(it, argJsonObj.toString())){
                return
            }

            if (dealSaveVideo(it, argJsonObj.toString())){
                return
            }

            if (biologicalAuthentication(it, argJsonObj.toString())){
                return
            }

            if (dealGetLocation(it, argJsonObj.toString())) {
                return
            }


            if (dealOpenPhoto(it, argJsonObj.toString())) {
                return
            }


            if (dealUpload(it, argJsonObj.toString())) {
                return
            }

            if (dealOpenFileChoose(it, argJsonObj.toString())) {
                return
            }

            if (dealShouldBlockCallbackId(it, argJsonObj.toString())) {
                return
            }

            if (dealScanCode(it, argJsonObj.toString())) {
                return
            }

            if (dealDownloadFile(it, argJsonObj.toString())) {
                return
            }

            if (dealOpenCamera(it, argJsonObj.toString())) {
                return
            }

            if (dealSendRequest(it, argJsonObj.toString())) {
                return
            }

            if(dealLoginTiPhone(it, argJsonObj.toString())){
                return
            }

            if(dealInitMessagePush(it, argJsonObj.toString())){
                return
            }

            //记录标题栏左右按钮的回调
            when(it.name){
                "setTailingAction" -> {
                    // Only records the request for the title-bar clicks. The call still goes on to
                    // the reflective invoke below, so the delegate also receives it.
                    setTailingActionData = it
                }
                "setLeadingAction" -> {
                    setLeadingActionData = it
                }
            }

            // Calls the delegate method whose name equals the bridge name, with the args as JSON
            // text. Status is true for any non-null result. A blank result, including the text of
            // an empty string, is sent as {}.
            val result = ReflectUtil.invoke(jsCallJavaDelegate, it.name, argJsonObj.toString())
            val status = result != null
            val callRes =
                "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + status + ", args:" + (if(result.toString().isBlank()) "{}" else result.toString()) + "})"
            mWebView.javaCallJs(callRes)
        }
    }

    /**
     * Stores the request so dealLocationMapSelectedResult can answer it when the
     * LOCATION_MAP_SELECTED event arrives.
     */
    private fun dealLocationMapSelect(data: JsCallJavaDataFormat, toString: String): Boolean {
        if ("locationMapSelect" == data.name) {
            locationMapSelectedData = data
            jsCallJavaDelegate.locationMapSelect(toString)
            return true
        }
        return false
    }


    /**
     * Returns true straight away; saving happens only after write permission is granted. If
     * permission is denied, the page gets a toast and no bridge reply.
     */
    private fun dealSaveVideo(data: JsCallJavaDataFormat, argJsonObj: String): Boolean {
        if ("saveVideo" == data.name) {
            PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        realSaveVideo(data)
                    }

                    override fun onDenied() {
                        ToastUtils.showLong("没有内部读写权限...")
                        return
                    }
                })
                .request()
            return true
        }
        return false
    }

    /**
     * 真正下载地址中的视频
     */
    private fun realSaveVideo(data: JsCallJavaDataFormat){
        //外部存储根目录下的下载目录
        val rootPath: File =
            Environment.getExternalStorageDirectory()
        // Files go to a fixed folder under the external storage root. If that folder cannot be
        // created, the code falls back to the same relative path under the app's files directory.
        var downloadDirPath = rootPath.absolutePath + "/ume/download"
        val file = File(downloadDirPath)
        if (!file.exists()) {
            val backUp = file.mkdirs()
            Log.d("realSaveVideo",backUp.toString())
            //兜底
            if (!backUp) {
                val filesDir: File? = requireContext().filesDir
                downloadDirPath = filesDir?.absolutePath + "/ume/download"
                val file = File(downloadDirPath)
                if (!file.exists()) {
                    val backUp = file.mkdirs()
                    Log.d("realSaveVideo2",backUp.toString())
                }
            }
        }
        val args = data.args
        // The URL comes from args["url"], converted to a string.
        val url = args?.get("url").toString()
        //根据传入参数获取要下载视频的地址
        if (!TextUtils.isEmpty(url)) {
            // DownloadUtil.get() may be null; in that case nothing is downloaded and the page gets
            // no reply.
            DownloadUtil.get()
                ?.download(url, downloadDirPath, object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(fileLocalPath: String, fileType : String) {
                        ToastUtils.showLong("下载成功，文件保存在 $fileLocalPath")
                        //下载完成后，写入媒体库并扫描，使相册可见
                        if (url.endsWith(".mp4")){
                            // Only URLs ending in .mp4 are added to the media store, so the
                            // gallery can see them.
                            MediaSaveUtil.insertIntoMediaStore(ContextDep.context(),true,File(fileLocalPath),System.currentTimeMillis())
                            MediaSaveUtil.scanFile(ContextDep.context(),fileLocalPath)
                        }
                        // On success the page receives the local path with status true. On failure
                        // it receives an empty path with status false.
                        val dataRes = GsonUtils.toJson(SaveVideoSuccessResult(fileLocalPath))
                        val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + dataRes + "})"
                        mWebView.javaCallJs(res)
                    }

                    override fun onDownloading(progress: Int) {
                        Log.d("saveVideoTag","progress:$progress%")
                    }

                    override fun onDownloadFailed(eStr: String) {
                        ToastUtils.showLong("下载失败:" + eStr)
                        val dataRes = GsonUtils.toJson(SaveVideoSuccessResult(""))
                        val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:false, args:" + dataRes + "})"
                        mWebView.javaCallJs(res)
                    }
                })
        } else {
            ToastUtils.showShort("下载地址无效")
        }

    }

    /**
     * Works like dealSaveVideo: it needs write permission, returns true at once, and answers later
     * from the download callback.
     */
    private fun dealSaveExcel(data: JsCallJavaDataFormat, argJsonObj: String): Boolean {
        if ("saveExcel" == data.name) {
            PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        realSaveExcel(data)
                    }

                    override fun onDenied() {
                        ToastUtils.showLong("没有内部读写权限...")
                        return
                    }
                })
                .request()
            return true
        }
        return false
    }

    /**
     * 真正下载Excel文件
     */
    private fun realSaveExcel(data: JsCallJavaDataFormat){
        //外部存储根目录下的下载目录
        val rootPath: File =
            Environment.getExternalStorageDirectory()
        // Unlike realSaveVideo, there is no fallback folder; the result of mkdirs is ignored.
        var downloadDirPath = rootPath.absolutePath + "/ume/download"
        val file = File(downloadDirPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        val args = data.args
        val url = args?.get("url").toString()
        //根据传入参数获取要下载文件的地址
        if (!TextUtils.isEmpty(url)) {
            DownloadUtil.get()
                ?.download(url, downloadDirPath, object : DownloadUtil.OnDownloadListener {
                    override fun onDownloadSuccess(fileLocalPath: String, fileType : String) {
                        ToastUtils.showLong("下载成功，文件保存在 $fileLocalPath")
                        val dataRes = GsonUtils.toJson(SaveVideoSuccessResult(fileLocalPath))
                        val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + dataRes + "})"
                        mWebView.javaCallJs(res)
                    }

                    override fun onDownloading(progress: Int) {

                    }

                    override fun onDownloadFailed(eStr: String) {
                        ToastUtils.showLong("下载失败:" + eStr)
                        val dataRes = GsonUtils.toJson(SaveVideoSuccessResult(""))
                        val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:false, args:" + dataRes + "})"
                        mWebView.javaCallJs(res)
                    }
                })
        } else {
            ToastUtils.showShort("下载地址无效")
        }

    }

    /**
     * The authentication work runs on the thread pool. Its result comes back through
     * postBiologicalAuthenticationResult. If ThreadPool.getInstance() returns null, no task runs.
     */
    private fun biologicalAuthentication(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean{
        if ("biologicalAuthentication" == data.name) {
            ThreadPool.getInstance()?.execute(BiologicalAuthenticationTask(this,data))
            return true
        }
        return false
    }


    /**
     * 转发生物识别结果
     */
    internal fun postBiologicalAuthenticationResult(
        data: JsCallJavaDataFormat,
        resString : String
    ){
        // Posts to the main looper so the web view is called on the UI thread, whatever thread the
        // task finishes on. The status is always true; the outcome is carried in resString.
        Handler(Looper.getMainLooper()).post {
            val dataRes = GsonUtils.toJson(BiologicalAuthenticationResult(resString))
            val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + dataRes + "})"
            mWebView.javaCallJs(res)
        }
    }

    private fun dealGetLocation(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean{
        if ("getLocation" == data.name) {
            // Stored before the permission request, because postBackLocation answers through this
            // field on every path, including denial and disabled location.
            getLocationData = data
            //获取当前位置，先获取定位权限
            PermissionUtils.permission(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        // Location permission alone is not enough: when the system location switch
                        // is off, the page gets status false with a message and no fix is
                        // requested.
                        if (!isLocationEnabled()){
                            //定位服务未开启
                            Log.d("isLocationEnabled","定位服务未开启")
                            postBackLocation(null,"定位服务未开启...")
                            return
                        }
                        getLocationByAMap()
                    }

                    override fun onDenied() {
                        postBackLocation(null,"没有定位权限...")
                        return
                    }
                })
                .request()
            return true
        }
        return false
    }

    /**
     * A location sends its longitude and latitude as strings with status true. A null location
     * sends status false with errMsg inside double quotes. Nothing is sent when no getLocation
     * request is stored.
     */
    private fun postBackLocation(location : Location?, errMsg : String = "") {
        getLocationData?.let {
            var callRes = ""
            if (location != null){
                val dataRes =
                    GsonUtils.toJson(GetLocationEntity(location.longitude.toString(), location.latitude.toString()))
                callRes =
                    "XSBridge.Core.callbackJs({id:" + it.id + ", status:true, args:" + dataRes + "})"
            }else{
                callRes =
                    "XSBridge.Core.callbackJs({id:" + it.id + ", status:false, args:\"${errMsg}\"})"
            }
            mWebView.javaCallJs(callRes)
        }
    }

    /**
     * 从各定位提供者的上一次定位结果中取精度最高的一个，没有则返回null
     */
    private fun getLastKnownLocation(): Location? {
        // Asks every enabled provider for its last fix and keeps the one with the smallest
        // accuracy radius. For example, 20 m beats 50 m. Returns null when no provider has a fix.
        var location: Location? = null
        val mLocationManager : LocationManager =  ContextDep.context().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers: List<String> = mLocationManager.getProviders(true)
        for (provider in providers) {
            val l: Location = mLocationManager.getLastKnownLocation(provider) ?: continue
            // 尽量选取精度较高的
            if (location == null || l.accuracy < location!!.accuracy) {
                location = l
            }
        }
        return location
    }

    /**
     * Registers at most once per fragment. It picks the best enabled provider for fine accuracy,
     * or the network provider if none is found, and asks for updates every 1000 ms with no minimum
     * distance.
     */
    private fun startLocationListener(callback: (location: Location) -> Unit) {
        if(locationListenerStarted){
            return
        }
        locationListenerStarted = true
        val mLocationManager : LocationManager =  ContextDep.context().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //实例化一个Criteria对象
        val mCriteria = Criteria()
        //设置定位精准度
        mCriteria.accuracy = Criteria.ACCURACY_FINE
        //是否要求海拔
        mCriteria.isAltitudeRequired = false
        //是否要求方向
        mCriteria.isBearingRequired = false
        //是否允许付费
        mCriteria.isCostAllowed = true
        //电量要求
        mCriteria.powerRequirement = Criteria.POWER_HIGH

        //根据条件返回定位器对象名称
        val provider: String? = mLocationManager.getBestProvider(mCriteria, true)

        //绑定更新定位器状态的监听器
        mLocationManager.requestLocationUpdates(provider ?: LocationManager.NETWORK_PROVIDER, 1000, 0F, LocationListener {
            // Only the first update, when the count reaches 1, reaches the callback. The listener
            // stays registered afterwards.
            locationTime = locationTime.inc()
            if(locationTime == 1){
                //只回调第一次定位结果
                callback(it)
            }
        })
    }


    /**
     * On API 19 and above this reads the location mode, and a missing setting counts as disabled.
     * Below that it treats any non-empty list of allowed providers as enabled.
     */
    fun isLocationEnabled(): Boolean {
        val locationMode: Int
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(requireContext().contentResolver, Settings.Secure.LOCATION_MODE)
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
                return false
            }
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        } else {
            val locationProviders: String =
                Settings.Secure.getString(requireContext().contentResolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED)
            !TextUtils.isEmpty(locationProviders)
        }
    }


    /**
     * The count is reset on each request, so an earlier unfinished request cannot shorten this
     * one.
     */
    private fun getLocationByAMap(){
        locationTime = 0
        val amapClient = AMapLocationClient(context)
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式，Wi-Fi，GPS等多种定位方式可能都会用到。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        //给定位客户端对象设置定位参数
        mLocationOption.setInterval(2000)
        // Fixes arrive about every 2000 ms in high-accuracy mode.
        amapClient.setLocationOption(mLocationOption)
        //设置定位监听
        amapClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: com.amap.api.location.AMapLocation?) {
                location?.let {

                    // Only error-free fixes count. The second one is reported, then updates stop
                    // and the count resets. With fixes at 0 s and 2 s, the 2 s fix is sent. Fixes
                    // with errors are only logged, so a device that never gets a clean fix never
                    // answers the page.
                    if (it.errorCode == 0) {

                        locationTime = locationTime.inc()
                        if (locationTime >= 2) {
                            postBackLocation(it)
                            amapClient.stopLocation()
                            locationTime = 0
                        }

                    } else {
                        Log.e(
                            "AmapError",
                            "location Error, ErrCode:"
                                    + it.errorCode + ", errInfo:"
                                    + it.errorInfo
                        )
                    }
                }
            }
        })
        //启动定位
        amapClient .startLocation()
    }

    /**
     * Stores the request; dealOpenCameraResult answers it when ON_OPEN_CAMERA_RESULT arrives,
     * unless a file input is waiting in uploadFiles.
     */
    private fun dealOpenCamera(data: JsCallJavaDataFormat, argJsonObj: String): Boolean{
        if ("openCamera" == data.name) {
            openCameraData = data
            //拍照
            jsCallJavaDelegate.openCamera(argJsonObj)
            return true
        }
        return false
    }

    /**
     * Uses addHeader rather than header, so a key that already exists gets a second value instead
     * of being replaced. A null map adds nothing.
     */
    fun addHeader(reqBuilder: Request.Builder, headers : Map<String, String> ?) {
        if (headers == null) {
            return
        }
        for ((key, value) in headers) {
            reqBuilder.addHeader(key, value)
        }
    }

    /**
     * The delegate gets separate success and failure callbacks. Each message is put into the
     * script as its string form, so a null message becomes the JavaScript literal null.
     */
    private fun dealLoginTiPhone(data: JsCallJavaDataFormat, argJsonObj: String): Boolean {
        if("loginTiPhone" == data.name) {
            jsCallJavaDelegate.loginTiPhone(argJsonObj,
                { msg ->
                    val dataRes = msg?.toString()
                    val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + dataRes + "})"
                    mWebView.javaCallJs(res)
                },
                { msg ->
                    val dataRes = msg?.toString()
                    val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:false, args:" + dataRes + "})"
                    mWebView.javaCallJs(res)
                }
            )
            return true
        }
        return false
    }

    /**
     * Performs an HTTP request on the page's behalf through the shared httpClient, so the request
     * gets the token header when it targets the page's own host.
     */
    private fun dealSendRequest(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean{
        if ("sendRequest" == data.name) {
            //{url:data.url,method:data.method,header:data.header,body:data.body}
            val map = GsonUtils.fromJson(argJsonObj, Map::class.java)
            // url, method and header must all be present with these types; a missing one makes the
            // cast throw inside jsCallJava.
            val url = map["url"] as String
            val method = map["method"] as String
            val header = map["header"] as Map<String,String>
            // The body as the page wrote it: a string as given, else its raw JSON (numbers keep their text).
            val body = JsonParser.parseString(argJsonObj).asJsonObject.get("body")?.takeUnless { it.isJsonNull }
                ?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isString) it.asString else it.toString() } ?: ""
            // GET and HEAD are sent without a body. Other methods send the body text as
            // application/json. The body is read as written: {"body":"a=1"} sends a=1,
            // {"body":{"a":1}} sends {"a":1}, and a missing or null body sends "".
            val reqBuilder = Request.Builder()
                .url(url)
                .tag(Uri.parse(oriUrl).host)
                .method(method, if (method.equals("GET", true) || method.equals("HEAD", true)) null else RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
            // Page-supplied headers are added to the request builder before the build.
            addHeader(reqBuilder, header)
            val req = reqBuilder.build()
            // enqueue runs the request off the caller's thread, and OkHttp delivers both callbacks
            // on its own worker threads.
            httpClient.newCall(req).enqueue(object : okhttp3.Callback{
                override fun onFailure(call: Call, e: IOException) {
                    val res =
                        "XSBridge.Core.callbackJs({id:" + data.id + ", status:false, args:" + "{}" + "})"
                    mWebView.javaCallJs(res)
                }

                override fun onResponse(call: Call, response: Response) {
                    val dataRes = response.body()?.string() ?: ""
                    // The response body is put into the script unchanged, so it has to be valid
                    // JavaScript such as JSON. Status is true only for a 2xx code; a blank body
                    // becomes {}.
                    val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:" + response.isSuccessful + ", args:" + (if(dataRes.isBlank()) "{}" else dataRes) + "})"
                    mWebView.javaCallJs(res)
                }
            })

            return true
        }
        return false
    }

    /**
     * The host activity must be a BaseActivity, or the cast throws. The activity keeps the request
     * id so it can answer the page itself later.
     */
    private fun dealShouldBlockCallbackId(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean{
        if ("shouldBlockPopGesture" == data.name) {
            val preActivity = activity as BaseActivity
            jsCallJavaDelegate.shouldBlockPopGesture(argJsonObj)
            preActivity.blockCallbackId = data.id
            return true
        }
        return false
    }

    /**
     * Stores the request; dealOpenPhotoResult answers it when the picker returns with
     * PictureConfig.CHOOSE_REQUEST.
     */
    private fun dealOpenPhoto(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean {
        if ("openPhoto" == data.name) {
            openPhotoData = data
            jsCallJavaDelegate.openPhoto(argJsonObj)
            return true
        }
        return false
    }

    private fun dealOpenFileChoose(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean {
        if ("selectLocalFile" == data.name) {
            openFileChooseData = data
            jsCallJavaDelegate.selectLocalFile(argJsonObj)
            return true
        }
        return false
    }

    /**
     * When no activity is attached, the method returns false. The call then goes on to the
     * reflective route instead of being dropped.
     */
    private fun dealScanCode(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean {
        if ("scanCode" == data.name) {
            activity?.let {
                scanCodeData = data
                jsCallJavaDelegate.scanCode(argJsonObj)
                return true
            }
        }
        return false
    }

    /**
     * Also requires an attached activity. The result arrives through the initMessagePush channel
     * observed in initEventLis.
     */
    private fun dealInitMessagePush(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean {
        if ("initMessagePush" == data.name && activity != null) {
            pushApiInit = data
            jsCallJavaDelegate.initMessagePush(argJsonObj)
            return true
        }
        return false
    }

    /*
    * 调用推送初始化结果
    * */
    private fun dealPushApiInitResult(result:String?) {
        pushApiInit?.let {
            // Status is true for any non-empty result. The trimmed text is placed inside single
            // quotes without escaping.
            val jsCode = "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + !TextUtils.isEmpty(result) + ", args:{result:'" + result?.trim() + "'}})"
            mWebView.javaCallJs(jsCode)
            log("javaCallJs---> $jsCode")
        }
    }

    /**
     * Stores the request before asking for permission. The delegate starts the download only after
     * permission is granted, and the result arrives through ON_FILE_DOWNLOAD_SUCC.
     */
    private fun dealDownloadFile(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean {
        if ("download" == data.name && activity != null) {
            downloadData = data
            //权限校验
            PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(object : PermissionUtils.SimpleCallback {
                    override fun onGranted() {
                        jsCallJavaDelegate.download(argJsonObj)
                    }

                    override fun onDenied() {
                        ToastUtils.showLong("没有内部读写权限...")
                        return
                    }
                })
                .request()
            return true
        }
        return false
    }

    private fun dealUpload(data: JsCallJavaDataFormat, argJsonObj: String) : Boolean {
        if ("upload" == data.name) {
            // On success, the server reply is parsed. Code 1001 with a non-empty data list means
            // success, and the first item is taken as the file URL.
            jsCallJavaDelegate.upload(argJsonObj, {resStr,fileName,fileLength->
                try {
                    val uploadSuccess = GsonUtils.fromJson<UploadSuccessBean>(resStr, UploadSuccessBean::class.java)
                    // A recognised success sends the URL, file name and length. Any other reply,
                    // including one that fails to parse, is sent unchanged, still with status
                    // true.
                    if (uploadSuccess.code == 1001 && !uploadSuccess.data.isNullOrEmpty()) {
                        Log.d("uploadTag", "上传成功res->${uploadSuccess.data}")
                        val fullUrl = uploadSuccess.data!![0].toString()
                        val dataRes = GsonUtils.toJson(UploadFileEntity(fullUrl, fileName, fileLength))
                        val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + dataRes + "})"
                        mWebView.javaCallJs(res)
                        log("javaCallJs---> $res")
                    } else {
                        val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + resStr + "})"
                        mWebView.javaCallJs(res)
                    }
                } catch (e: Exception) {
                    val res = "XSBridge.Core.callbackJs({id:" + data.id + ", status:true, args:" + resStr + "})"
                    mWebView.javaCallJs(res)
                }
            },{err->
                Log.d("uploadTag", "上传失败:$err")
                // Upload errors are the only case with status false; the message goes inside
                // single quotes.
                val res =
                    "XSBridge.Core.callbackJs({id:" + data.id + ", status:false, args:{msg:'" + err + "'}})"
                mWebView.javaCallJs(res)
                log("javaCallJs---> $res")
            })
            return true
        }
        return false
    }

    /**
     * java回调js, 仅需要知会结果，无需携带数据
     * @param callbackId
     */
    fun javaCallJsCallback(callbackId:Int){
        // Used by the title-bar buttons: it tells the page that its stored callback fired, with
        // empty args.
        val callRes = "XSBridge.Core.callbackJs({id:" + callbackId + ", status:true, args:{}})"
        mWebView.javaCallJs(callRes)
    }

    /**
     * Wraps the event name and args in JavaCallJsDataFormat and sends it to
     * window.XSBridge.Core.callJsHandler. Between onPageStarted and onPageFinished the runnable is
     * queued, so events are not lost while the bridge script loads.
     */
    override fun javaCallJs(methodName: String, args: Map<String, Any>?) {
        //java调js: window.XSBridge.Core.callJsHandler({...})，webView未就绪时先加入队列
        val runnable = Runnable {
            //取到实体交给js
            val dataFormat = JavaCallJsDataFormat(methodName, args)
            val dataSend = GsonUtils.toJson(dataFormat)
            mWebView.javaCallJs("window.XSBridge.Core.callJsHandler($dataSend)")
        }
        if(!webViewReady){
            log("webView尚未准备好,此任务加入队列，等ready时执行:$methodName ")
            todoTask.add(runnable)
            return
        }
        runnable.run()
    }

    /**
     * Every resume tells the page it is appearing, like onHiddenChanged does when the fragment
     * becomes visible.
     */
    override fun onResume(){
        super.onResume()
        webViewWillAppear()
        NetworkUtils.registerNetworkStatusChangedListener(networkListener)
    }

    /**
     * A disconnect only shows a message. A reconnect with a known network type also reloads the
     * page after 200 ms.
     */
    private val networkListener = object : NetworkUtils.OnNetworkStatusChangedListener {
            override fun onDisconnected() {
                log("网络连接已断开")
                ToastUtils.showLong("网络连接已断开")
            }
            override fun onConnected(networkType: NetworkUtils.NetworkType?) {
                log("网络连接已恢复")
                ToastUtils.showLong("网络连接已恢复")
                networkType ?: return
                log("网络连接正常${networkType.name}")
                triggerReloadDelay(200)
            }
    }

    /**
     * Dispatches on the request code. Photos and the native file picker answer stored bridge
     * requests; the web file input answers uploadFile or uploadFiles.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //选择items的需要根据data的内容进行进一步处理
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                dealOpenPhotoResult(resultCode, data)
            }
            CommConst.OPEN_FILE_CHOOSER_REQUEST_CODE -> {
                dealOpenFileChooseResult(resultCode, data)
            }
            REQUEST_CODE_OPEN_FILE_CHOOSER -> {
                // A cancelled or empty result gives the single-file callback null, so the page's
                // file input is released either way.
                uploadFile?.let {
                    it.onReceiveValue(if (data == null || resultCode != Activity.RESULT_OK) null else data.data)
                    uploadFile = null
                }

                uploadFiles?.let {
                    // For the multi-file callback, cancellation sends an empty array rather than
                    // null.
                    val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
                    if (result == null) {
                        it.onReceiveValue(arrayOf())
                    }else{
                        // On one specific device model, the result is delivered only after storage
                        // permission is granted; if permission is refused, the callback gets no
                        // value.
                        if (Build.MODEL == "OPPO R11"){
                            //特殊处理
                            PermissionUtil.callPermissionApply(
                                listOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                ),{ it.onReceiveValue(arrayOf(result)) },{})
                        }else{
                            it.onReceiveValue(arrayOf(result))
                        }
                    }
                    // Cleared right after use, so a later result cannot reach a callback that was
                    // already answered.
                    uploadFiles = null
                }
            }
            else -> {
                // Any other request code also releases a pending single-file callback with null.
                uploadFile?.let {
                    it.onReceiveValue(null)
                    uploadFile = null
                }
            }
        }
    }

    private fun dealLocationMapSelectedResult(result: String) {
        locationMapSelectedData?.let {
            // Status is true for a non-empty result. The trimmed result is placed in single quotes
            // without escaping.
            val jsCode = "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + !TextUtils.isEmpty(result) + ", args:{location:'" + result.trim() + "'}})"
            mWebView.javaCallJs(jsCode)
            log("javaCallJs---> $jsCode")
        }
    }


    /*
    * 调用扫码结果
    * */
    private fun dealScanCodeResult(result:String) {
        scanCodeData?.let {
            // JSONObject.quote escapes the scanned text, so quotes or backslashes in a code cannot
            // break the generated script.
            val jsCode = "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + !TextUtils.isEmpty(result) + ", args:{result:" + JSONObject.quote(result.trim()) + "}})"
            mWebView.javaCallJs(jsCode)
            log("javaCallJs---> $jsCode")
        }
    }

    /*
    * 调用文件下载结果
    * */
    private fun dealDownloadFileResult(result:String) {
        downloadData?.let {
            // The path is placed in single quotes; downloadData is then cleared.
            val jsCode = "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + !TextUtils.isEmpty(result) + ", args:{result:'" + result + "'}})"
            mWebView.javaCallJs(jsCode)
            log("javaCallJs---> $jsCode")
            downloadData = null
        }
    }

    /**
     * Returns the duration in milliseconds as text, or "" when the metadata has no duration.
     */
    private fun getVideoDuration(videoPath: String):String {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(videoPath)
        //获取视频时长结果单位为毫秒
        return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) ?: ""
    }

    /*
    * 调用打开相册结果
    * */
    private fun dealOpenPhotoResult(resultCode: Int, data: Intent?) {
        // Builds one ImageBean per picked item. A cancelled pick or missing data sends nothing to
        // the page.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val result = PictureSelector.obtainMultipleResult(data)
            val convertList = mutableListOf<ImageBean>()
            for (img in result) {
                Log.d("openPhotoCallBack", "选中图的地址分别是:${img.realPath}")
                var fileName : String
                var fileLength : String
                var type : String
                var fileSize : String
                var duration = 0
                // A path containing ".mp4" or ".MP4" is treated as a video; every other path is
                // treated as a photo.
                if (img.realPath.contains(".mp4") || img.realPath.contains(".MP4")){
                    //视频需要提取封面
                    val mmr = MediaMetadataRetriever()
                    mmr.setDataSource(img.realPath)
                    val bitmap = mmr.frameAtTime
                    //保存到指定路径,返回路径
                    val thumbFileBitmapPath = ContextDep.context().cacheDir.absolutePath + "/" + System.currentTimeMillis() + ".jpeg"
                    // The first frame is saved as a JPEG in the cache directory under a time-based
                    // name. If no frame can be read, the file is created but nothing is written to
                    // it.
                    FileOutputStream(thumbFileBitmapPath).use { bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, it) }
                    fileName = img.realPath
                    type = "video"
                    // Unreadable or missing duration text gives 0.
                    duration = getVideoDuration(img.realPath).toIntOrNull() ?: 0
                    val file = File(img.realPath)
                    fileSize = file.length().toString()
                    // For videos, fileLength holds the thumbnail path and fileSize holds the byte
                    // count of the video. For photos, fileLength is the photo's own path.
                    fileLength = thumbFileBitmapPath
                }else{
                    type = "photo"
                    fileName = img.realPath
                    fileSize = File(fileName).length().toString()
                    fileLength = img.realPath
                }
                // The thumbnail comes from the frame image for videos and from the photo itself
                // for photos. Quality follows the delegate's ifOpenPhotoHighQuality flag.
                val base64Data = getThumbBase64(fileLength,JsCallJavaDelegate.ifOpenPhotoHighQuality)
                val imgBean = ImageBean(base64Data, fileName,fileSize,type,duration)
                convertList.add(imgBean)
            }
            openPhotoData?.let {
                val data = GsonUtils.toJson(convertList)
                // Status is true only when at least one item was converted.
                val jsCode = "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + (convertList.size > 0) + ", args:{list:" + data + "}})"
                mWebView.javaCallJs(jsCode)
                log("javaCallJs---> $jsCode")
            }
        }
    }

    /**
     * Builds a data URI from the compressed thumbnail. The MIME part is looked up from the type
     * that CommConst.isImage reports for the path, and line breaks are removed from the Base64
     * text.
     */
    private fun getThumbBase64(filePath: String,ifHighQuality : Boolean = false): String {
        val compressImgForThumb = ImgUtil.compressImgForThumb(filePath,ifHighQuality)
        val type = CommConst.isImage(filePath)
        val mapOfImageFormat = CommConst.mapOfImageFormat
        return ("data:" + mapOfImageFormat[type] + ";base64," + Base64Util.createImageThumbBase64(compressImgForThumb)).replace(
            "\n",
            ""
        )
    }

    /*
    * 调用打开相机结果
    * */
    private fun dealOpenCameraResult(bean: OpenCameraResultBean?) {
        // A waiting web file input takes the camera result first: it gets a file URI, or an empty
        // array when there is no result. The return then skips the openCameraData reply.
        uploadFiles?.let {
            if (bean != null) {
                val uri = Uri.parse("file://" + bean.fileLocalPath)
                it.onReceiveValue(arrayOf(uri))
            } else {
                it.onReceiveValue(arrayOf())
            }
            uploadFiles = null
            return
        }
        // A null result sends nothing to the page. Photos get a thumbnail of the file itself and
        // videos one of thumbLocalPath, in high quality only when quality is "high". duration
        // keeps ImageBean's default.
        openCameraData?.let{ cameraData ->
            bean?.let {
                val base64Data = if (it.type == "photo"){
                    getThumbBase64(it.fileLocalPath,("high" == it.quality))
                }else{
                    getThumbBase64(it.thumbLocalPath,("high" == it.quality))
                }
                val file = File(it.fileLocalPath)
                val imgBean = ImageBean(base64Data, it.fileLocalPath, file.length().toString(), it.type)
                val data = GsonUtils.toJson(imgBean)
                val jsCode =
                    """XSBridge.Core.callbackJs({
                    id:${cameraData.id}, 
                    status:true, 
                    args:${data}
                })
            """.trimIndent()
                mWebView.javaCallJs(jsCode)
                log("javaCallJs---> $jsCode")
            }
        }
    }

    /**
     * Writes to logcat and also to the log file kept by LogOutputUtil under TAG.
     */
    private fun log(content: String) {
        Log.d("X5WebViewTag",content)
        LogOutputUtil.writeExactLogByLine(TAG,content)
    }

    /*
    * 调用打开本地文件结果
    * */
    private fun dealOpenFileChooseResult(resultCode: Int, data:Intent?) {
        // Only the first picked file is reported, with its path and size in bytes. A missing file
        // or a non-file path shows a toast and sends no reply, and so does a cancelled pick.
        if (resultCode == Activity.RESULT_OK) {
            val files = PickerManager.getInstance().files
            if (files != null) {
                if (files.size == 0) {
                    return
                }
                // Reads the shared picker's file list, so the result depends on PickerManager
                // holding the latest selection.
                val entity = files[0]
                openFileChooseData?.let {
                    val fileName = entity.path
                    val isSuccess = files.isNotEmpty()
                    val file = File(fileName)
                    if (file.exists() && file.isFile) {
                        // The path is placed in double quotes without escaping.
                        val callRes =
                            "XSBridge.Core.callbackJs({id:" + it.id + ", status:" + isSuccess + ", args:{\"path\":" + "\"" + entity.path + "\",\"length\":" + file.length() + "}})"
                        mWebView.javaCallJs(callRes)
                        log("javaCallJs---> $callRes")
                    } else {
                        ToastUtils.showLong("文件路径错误")
                    }
                }

            }
        }
    }

    /**
     * Returns JumpLinkHelper's decision when an activity is attached. With no activity it returns
     * false, so the web view loads the link itself.
     */
    fun overrideUrlLoading(url: String): Boolean {
        activity?.let {
            //加载的页面需要特殊处理
            return JumpLinkHelper.instance.onJumpResult(this, url,jsCallJavaDelegate)
        }
        return false
    }

    /**
     * The web view is destroyed when the fragment detaches; it must not be used after that.
     */
    override fun onDetach() {
        super.onDetach()
        log("onDetach 即将执行销毁- mWebView.destroy()")
        mWebView.destroy()
    }

    /**
     * The saved URL is restored before super.onCreate, so oriUrl is already set when the view is
     * built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //恢复url
        if (savedInstanceState != null){
            oriUrl = savedInstanceState.get("urlSaved") as String
            Log.d("FragmentRestoreTag","onCreate  urlSaved->${oriUrl}")
        }

        // Registers the foreground and background listener that onDestroy removes.
        super.onCreate(savedInstanceState)
        registerAppStatusChangedLis()
    }

    /**
     * Posting through the web view delays the reload by time milliseconds on its thread.
     */
    internal fun triggerReloadDelay(time : Long) {
        getWebView().postDelayed({
            getWebView().reload()
        },time)
    }

    /**
     * Stores oriUrl under the key that onCreate reads back.
     */
    override fun onSaveInstanceState(bd: Bundle) {
        super.onSaveInstanceState(bd)
        bd.putString("urlSaved", oriUrl)
        Log.d("FragmentRestoreTag","保存Fragment状态: url-> $oriUrl")
    }

    /**
     * Only becoming visible notifies the page; hiding sends nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d("WXFrag", "onHiddenChanged:$hidden")
        if (!hidden){
            webViewWillAppear()
        }
    }

    /**
     * Passes the current count and then increments it, so the page can tell the first appearance,
     * count 0, from later ones.
     */
    private fun webViewWillAppear(){
        //通知h5页面即将显示，并带上显示次数
        javaCallJsDelegate.webViewWillAppear(inited)
        inited++
    }

    /**
     * Returns true when it went back in the web history. Otherwise it finishes the activity and
     * returns false.
     */
    fun onBack(): Boolean {
        return if (mWebView.canGoBack()) {
            mWebView.goBack()
            true
        } else {
            activity?.finish()
            false
        }
    }

    /**
     * One selected photo, video or camera item sent to the page: thumb is the data URI and length
     * is the file size as text. duration defaults to 20 when the caller does not pass one.
     */
    class ImageBean(
        val thumb : String,
        val path : String,
        val length : String,
        val type : String = "",
        val duration : Int = 20,
    ){

    }

    /**
     * The close button shows only when there is history to go back through, so the back arrow
     * alone covers the first page.
     */
    private fun changGoForwardButton(){
        if (mWebView.canGoBack()){
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        }
    }

    /**
     * Inner class so it can read and update the fragment's load state, ready flag and task queue.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            Log.d("X5WebViewTag","onPageStart url ->${url}")
            // Network images are blocked from page start until onPageFinished, and ready is set to
            // false, so javaCallJs calls queue until the new page has finished loading.
            mWebView.settings.blockNetworkImage = true
            mIsLoadSuccess = true
            webViewReady = false
        }


        override fun onReceivedSslError(
            webView: WebView,
            sslErrorHandler: SslErrorHandler,
            sslError: SslError
        ) {
            // Any SSL error cancels the request.
            sslErrorHandler.cancel()
        }

        /**
         * Both overloads turn caching off for the next load and ask overrideUrlLoading first. When
         * it returns true, the web view does not load the URL.
         */
        override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {
            ContainerLogPrintHelper.d("X5WebViewTag","shouldOverrideUrlLoading-> url:${request?.url}")
            val url = request?.url.toString()
            //不使用缓存
            webView?.settings?.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
            return if (overrideUrlLoading(url )) {
                true
            } else super.shouldOverrideUrlLoading(webView, request)
        }

        /**
         * Older overload with a plain URL; it behaves the same way.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            ContainerLogPrintHelper.d("X5WebViewTag","shouldOverrideUrlLoading-> url:${url}")
            webView.settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
            return if (overrideUrlLoading(url)) {
                true
            } else super.shouldOverrideUrlLoading(webView, url)
        }

        /*
        *   拦截资源请求
        *   先匹配预设离线资源，未匹配时按黑名单和动态缓存规则处理，返回null表示WebView按正常流程加载在线资源
        */
        override fun shouldInterceptRequest(webView: WebView?, request: WebResourceRequest): WebResourceResponse? {
            // Lookup order: a preset offline resource, then the blacklist, then the dynamic cache.
            // Returning null lets the web view fetch the resource from the network.
            val url = request.url.toString()
            var result : WebResourceResponse?
            val res = ResMatchController.findOfflineRes(url)

            // The blacklist is checked against the page address, not the request URL. With the
            // default entry, every request from a page whose address contains "rock-web" skips the
            // dynamic cache.
            if (res == null) {
                //当前页面url命中动态缓存黑名单时，此页面上的所有请求都不走动态缓存匹配
                val blackHits = blackList.filter { webRootUrl->
                    oriUrl.contains(webRootUrl)
                }
                if(blackHits.isNotEmpty()){
                    ContainerLogPrintHelper.d("shouldInterceptRequest","$url --- 侦测到动态缓存黑名单页面，此页面上的所有请求都不走动态缓存匹配")
                    return null
                }else if(enableCacheDynamicRes){
                    //懒人方式,实现动态缓存,可选功能
                    val req = WebResourceRequestAdapter.adapter(request)
                    // The request is adapted for the cache library and its answer adapted back, so
                    // the response is whatever WebResourceResponseAdapter makes of the cache
                    // result, null included.
                    val webCacheRes = WebViewCacheInterceptorInst.getInstance()?.interceptRequest(req)
                    if (webCacheRes != null){
                        ContainerLogPrintHelper.d("shouldInterceptRequest","$url --- 匹配到动态离线资源 --${webCacheRes.data}")
                    }
                    result = WebResourceResponseAdapter.adapter(webCacheRes)
                    return result
                }else{
                    ContainerLogPrintHelper.d("shouldInterceptRequest","$url --- 未匹配到任何离线资源，取在线资源")
                    return null
                }
            }else{
                /** 匹配到预设离线资源 */
                ContainerLogPrintHelper.d("shouldInterceptRequest","$url ---匹配到预设离线资源-- ${res.targetResPath}")
                // Streams the matched file, with the MIME type and encoding the offline match
                // supplies.
                result = WebResourceResponse(res.mimeType, res.encoding,FileInputStream(res.targetResPath))
            }
            return result
        }

        override fun onLoadResource(webView: WebView?, url: String?) {
            super.onLoadResource(webView, url)
            Log.d("X5WebViewTag","onLoadResource->url:$url")
        }

        /**
         * Logs the load time and marks loads over 2000 ms, re-enables images, and shows or hides
         * the error view. It then marks the page ready and runs the queued calls.
         */
        override fun onPageFinished(webView: WebView, url: String) {
            super.onPageFinished(webView, url)
            val costMs = TimeCostCalculateUtil.stopTimer()
            if (costMs > 0){
                Log.d("X5WebViewTag","打开页面 $oriUrl 耗时 : $costMs")
                if (costMs>2000){
                    Log.e("X5WebViewTag","打开页面 $oriUrl 时间过长 ， 耗时 : $costMs")
                }
            }
            webView.settings.blockNetworkImage = false
            //显示  用来监测网页内容完全加载完毕时
            ContainerLogPrintHelper.d("X5WebViewTag", "onPageFinished->url:$url")
            // mIsLoadSuccess is reset in onPageStarted and cleared only by a main-frame error.
            if (mIsLoadSuccess) {
                mErrView.visibility = View.GONE
            } else {
                Log.d("mErrViewTag","1")
                mErrView.visibility = View.VISIBLE
            }
            // The ready flag is set before the queue is drained, so javaCallJs calls made while
            // tasks run go out at once instead of being queued again.
            webViewReady = true
            val iterator = todoTask.iterator()
            while(iterator.hasNext()){
                log("ready之后，执行当前任务,然后移除")
                val item = iterator.next()
                item.run()
                iterator.remove()
            }
            changGoForwardButton()
            // Sets window.inWebContainer on every finished page, so scripts can tell that they run
            // inside this container.
            mWebView.loadUrl("""
                javascript:window.inWebContainer=true; console.log('window.inWebContainer='+window.inWebContainer);
            """.trimIndent())
            //尝试进行空白检测
            BlankCheckUtil.startCheck(activity,mWebView,oriUrl,OnPageFinishedCheck(this@WebPageFragment))
        }

        /**
         * webView在load url的时候遇到连接失败时回调
         */
        override fun onReceivedError(webView: WebView?, request: WebResourceRequest, webResourceError: WebResourceError?) {
            super.onReceivedError(webView, request, webResourceError)
            // Only a main-frame failure shows the error page; failed images or scripts are just
            // logged.
            if (request.isForMainFrame) mIsLoadSuccess = false
            printErr("侦测到页面错误 onReceivedError Url -> ${request.url}  errCode=${webResourceError?.errorCode} errDesp=${webResourceError?.description}")
        }

        /**
         * WebView因为http状态码层面的错误触发的回调
         */
        override fun onReceivedHttpError(
            webView: WebView?,
            webResRequest: WebResourceRequest?,
            webResResponse: WebResourceResponse?,
        ) {
            // HTTP status errors are logged and do not change the error view.
            super.onReceivedHttpError(webView, webResRequest, webResResponse)
            printErr("侦测到http错误 onReceivedError Url -> ${webResRequest?.url}  statusCode=${webResResponse?.statusCode} reasonPhrase=${webResResponse?.reasonPhrase}")
        }

        /**
         * A blank screen detected by the web view is logged only.
         */
        override fun onDetectedBlankScreen(url: String?, statusCode: Int) {
            super.onDetectedBlankScreen(url, statusCode)
            printErr("侦测到空白页面 onDetectedBlankScreen Url -> $url statueCode->$statusCode")
        }

        /**
         * Logs only.
         */
        fun printErr(errMsg:String){
            Log.d("X5WebViewTag",errMsg)
            if (ifDebug){
            }
        }
    }

    /**
     * Fragment代理化之后的flutter业务
     * @property bridgeName String : flutter向Web层嵌入JS方法输送时使用的名字。
     * @property callback Function1<Map<String, *>, Unit> : 允许外界向本Fragment注册接口，当flutter传来数据匹配时，外界可以在回调中决定如何给flutter重新回传信息
     * @constructor
     */
    data class FlutterChannelHandler(val bridgeName:String,val callback : (Map<String, *>) -> (Unit))

}
