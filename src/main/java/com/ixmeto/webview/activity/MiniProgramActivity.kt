/*
 * Hosts a web mini program in a pooled AppWebView. It either loads a URL directly (online) or
 * resolves an offline module package through ModuleContext and loads that package's manifest entry
 * URL plus the requested path. navigate packs the caller's options into intent extras that the
 * rest of the class reads back. It returns an Observable that launches the screen on subscription
 * and carries the result through a headless fragment. initOffline must run before launchWeb,
 * because launchWeb calls load on the moduleContext that initOffline creates and the outcome
 * arrives through that context's state flow. The restored flag suspends this setup until
 * initActivity runs, and ServiceLoader plugins get lifecycle callbacks and activity results
 * alongside the H5 page.
 */
package com.ixmeto.webview.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.common.library.base.BaseActivity
import app.common.library.util.JsonUtil
import app.common.library.util.LogUtil
import app.common.library.util.result.ActivityResultInfo
import app.common.library.util.result.AvoidOnResultFragment
import app.common.library.widget.LoadingView
import app.common.library.widget.NavBar
import app.common.webview.AppWebView
import app.common.webview.WebConfig
import app.common.webview.databinding.ActivityMiniAppBinding
import app.common.webview.debug.console.DebugConsole
import app.common.webview.listener.OnLoadListener
import app.common.webview.model.OfflineMode
import app.common.webview.plugin.WebPlugin
import app.common.webview.plugin.WebViewHost
import app.common.webview.util.ContainerHelper
import app.common.webview.util.WebViewPool

import com.blankj.utilcode.util.BarUtils
import com.gyf.immersionbar.ImmersionBar
import com.ixmeto.library.entity.BaseResult
import com.ixmeto.library.utils.ToastUtil
import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.offlinemodule.ModuleContext
import com.ixmeto.offlinemodule.OfflineModule
import com.ixmeto.offlinemodule.of
import com.ixmeto.offlinemodule.internal.data.loader.FailedReason
import com.ixmeto.offlinemodule.internal.data.loader.LoadState
import com.ixmeto.offlinemodule.internal.data.model.MppManifest

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import java.util.HashMap
import java.util.ServiceLoader
import org.json.JSONObject

/**
 * Implements WebViewHost, so each ServiceLoader plugin receives this activity in onCreate,
 * onResume and onPause and can reach the web view through getWebView.
 */
open class MiniProgramActivity : BaseActivity(), WebViewHost {

    companion object {

        /**
         * These are intent extra keys. navigate writes all eleven and the activity reads them
         * back, so renaming one requires changing both sides.
         */
        const val EXTRA_MINI_PROGRAM_MODULE_ID = "key_mini_app_module_id"
        const val EXTRA_MINI_PROGRAM_ENV = "key_mini_app_env"
        const val EXTRA_MINI_PROGRAM_VERSION = "key_mini_app_version"
        const val EXTRA_MINI_PROGRAM_PATH = "key_mini_app_path"
        const val EXTRA_MINI_PROGRAM_BACK_TO_DESK = "key_mini_app_back_to_desk"
        const val EXTRA_MINI_PROGRAM_OFFLINE_MODE = "key_mini_app_offline_mode"
        const val EXTRA_MINI_PROGRAM_OFFLINE_LOAD_TYPE = "key_mini_app_offline_load_type"
        const val EXTRA_MINI_PROGRAM_SHOW_CONSOLE = "key_mini_app_show_console"
        const val EXTRA_MINI_PROGRAM_SHOW_TOOL_BAR = "key_mini_app_show_tool_bar"
        const val EXTRA_MINI_PROGRAM_SHOW_LOADING = "key_mini_app_show_loading"
        const val EXTRA_MINI_PROGRAM_ORIENTATION = "key_mini_app_orientation"

        /**
         * 跳转小程序页面
         * @param context 上下文
         * @param moduleId 模块id
         * @param path 地址
         * @param env 环境
         * @param version 版本号
         * @param offlineMode 跳转模式【离线、在线、自动】
         * @param offlineLoadType 离线资源加载模式
         * @param backToDesk 点击返回键是否回到桌面
         * @param showConsole 是否显示调试台
         * @param showToolBar 是否显示顶部工具栏
         * @param showLoading 是否显示加载中
         * @param orientation 屏幕方向
         */
        fun navigate(
                context: Context,
                moduleId: String,
                path: String = "",
                env: String = "",
                version: String = "",
                offlineMode: OfflineMode = OfflineMode.OFFLINE,
                offlineLoadType: LoadMode = LoadMode.REMOTE_FIRST,
                backToDesk: Boolean = false,
                showConsole: Boolean = true,
                showToolBar: Boolean = false,
                showLoading: Boolean = false,
                orientation: String = ""
        ): Observable<ActivityResultInfo>? {

            LogUtil.d("MiniAppActivity navigate moduleId:$moduleId")
            LogUtil.d("MiniAppActivity navigate path:$path")
            LogUtil.d("MiniAppActivity navigate env:$env")
            LogUtil.d("MiniAppActivity navigate version:$version")
            LogUtil.d("MiniAppActivity navigate offlineMode:$offlineMode")
            LogUtil.d("MiniAppActivity navigate offlineLoadType:$offlineLoadType")
            LogUtil.d("MiniAppActivity navigate backToDesk:$backToDesk")
            LogUtil.d("MiniAppActivity navigate showConsole:$showConsole")
            LogUtil.d("MiniAppActivity navigate showToolBar:$showToolBar")
            LogUtil.d("MiniAppActivity navigate orientation:$orientation")

            // An empty moduleId starts nothing and returns null.
            if (moduleId.isEmpty()) {
                ToastUtil.show(context, "跳转失败，moduleId 为空")
                return null
            }
            val intent = Intent(context, MiniProgramActivity::class.java).apply {
                putExtra(EXTRA_MINI_PROGRAM_MODULE_ID, moduleId)
                putExtra(EXTRA_MINI_PROGRAM_PATH, path)
                putExtra(EXTRA_MINI_PROGRAM_ENV, env)
                putExtra(EXTRA_MINI_PROGRAM_VERSION, version)
                // Both enums go in as Serializable extras and are read back with
                // getSerializableExtra in initOffline and launchWeb.
                putExtra(EXTRA_MINI_PROGRAM_OFFLINE_MODE, offlineMode)
                putExtra(EXTRA_MINI_PROGRAM_OFFLINE_LOAD_TYPE, offlineLoadType)
                putExtra(EXTRA_MINI_PROGRAM_BACK_TO_DESK, backToDesk)
                putExtra(EXTRA_MINI_PROGRAM_SHOW_CONSOLE, showConsole)
                putExtra(EXTRA_MINI_PROGRAM_SHOW_TOOL_BAR, showToolBar)
                putExtra(EXTRA_MINI_PROGRAM_ORIENTATION, orientation)
                putExtra(EXTRA_MINI_PROGRAM_SHOW_LOADING, showLoading)
            }

            // From an Activity, the result comes back through a headless AvoidOnResultFragment on
            // the platform fragmentManager. It is found by the tag "AvoidOnResults" and reused if
            // already attached.
            return if (context is Activity) {
                var fragment = context.fragmentManager.findFragmentByTag("AvoidOnResults") as AvoidOnResultFragment?
                if (fragment == null) {
                    fragment = AvoidOnResultFragment()
                    val fragmentManager = context.fragmentManager
                    fragmentManager.beginTransaction().add(fragment, "AvoidOnResults")
                            .commitAllowingStateLoss()
                    // Running the transaction at once means a second navigate call right after
                    // this one finds the fragment by tag instead of adding another.
                    fragmentManager.executePendingTransactions()
                }
                val resultFragment: AvoidOnResultFragment = fragment

                // 订阅时才真正启动页面，结果由 fragment 通过 subject 回传
                val subject = PublishSubject.create<ActivityResultInfo>()
                // The subject is keyed by the fixed request code 999, so a later navigate from the
                // same activity puts its own subject under the same key.
                resultFragment.subjects.put(999, subject)
                // doOnSubscribe fires for each subscription. With no subscriber the screen never
                // opens, and two subscribers launch it twice.
                subject.doOnSubscribe { resultFragment.startActivityForResult(intent, 999) }
            } else {
                LogUtil.d("MiniAppActivity navigate context !is Activity")
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK and has no result channel,
                // so null is returned here, the same as for an empty moduleId.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                null
            }
        }

        private fun showError(activity: MiniProgramActivity, message: String) {
            activity.showLoadError(message)
        }

        private fun onCloseClick(activity: MiniProgramActivity, view: View) {
            activity.finish()
        }

        private fun onRefreshClick(activity: MiniProgramActivity, view: View) {
            activity.refreshPage()
        }

        /**
         * Both the reload and refresh buttons lead to refreshPage.
         */
        private fun onReloadClick(activity: MiniProgramActivity, view: View) {
            activity.refreshPage()
        }

        /**
         * Rebuilds the page after refreshPage: it takes a fresh web view from the pool, attaches
         * it to webContainer and re-runs plugin onCreate. It then runs initOffline, launchWeb and
         * initListener in that order, so the load listener is registered on the new view.
         */
        private fun initAfterInflate(activity: MiniProgramActivity) {
            with(activity) {
                xsWebView = WebViewPool.obtain(activity, "")
                binding.webContainer.addView(xsWebView)

                serviceLoader.forEach { it.onCreate(this) }
                initOffline()
                launchWeb()
                initListener()
            }
        }
    }

    private val tag = javaClass.simpleName

    /**
     * Captured when the activity is constructed and logged as elapsed milliseconds in onLoadStart
     * and onLoadFinish.
     */
    private val startTime = System.currentTimeMillis()

    /**
     * Gates onProgress updates. It is cleared once the page passes 99 and set again by
     * refreshPage.
     */
    private var showProgress = true

    /**
     * While true, initData, initView, initListener and callH5 return at once and onCreate skips
     * its setup; initActivity clears it.
     */
    protected var restored = false

    override fun useImmersiveStatusBar() = true

    /**
     * Any other value, including the empty default from navigate, gives null.
     */
    override fun getScreenOrientation() =
            when (intent.getStringExtra(EXTRA_MINI_PROGRAM_ORIENTATION)) {
                "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> null
            }


    private val binding: ActivityMiniAppBinding by lazy {
        ActivityMiniAppBinding.inflate(layoutInflater)
    }

    override fun getContentView(): View = binding.root

    override fun getHostActivity() = this

    override fun initData() {
        if (restored) {
            return
        }
        // The fallback of true applies only when the extra is missing; navigate always writes it,
        // with a default of false.
        showToolBar = intent.getBooleanExtra(EXTRA_MINI_PROGRAM_SHOW_TOOL_BAR, true)
    }

    override fun initListener() {
        if (restored) {
            return
        }
        LogUtil.d("$tag initListener Start")
        xsWebView.setOnLoadListener(object : OnLoadListener {
            override fun onReceivedTitle(title: String) {
                LogUtil.d("$tag onReceivedTitle $title")
                // Empty titles are ignored. The empty title color lets updateToolbar pick the
                // title color from the white background.
                title.takeIf { it.isNotEmpty() }?.let {
                    updateToolbar(true, "#FFFFFF", "", it)
                }
            }

            override fun onProgress(progress: Int) {
                LogUtil.d("$tag onProgress:$progress")
                if (!showProgress) {
                    return
                }
                val progressStr: String
                // Once a manifest exists, web progress is mapped into 70–100 to follow the offline
                // phase's 0–70. For example, 50 becomes 50*0.3=15, plus 70, giving 85. Online or
                // before Succeed, the raw value is shown.
                val newProgress = if (manifest != null) {
                    progressStr = "页面渲染中..."
                    (progress * 0.3).toInt() + 70
                } else {
                    progressStr = "资源加载中..."
                    (progress)
                }
                showLoading(newProgress, progressStr)
            }

            override fun onLoadError(message: String) {
                showError(this@MiniProgramActivity, message)
            }

            override fun onLoadFinish(url: String) {
                // The overlay is hidden only after progress passes 99. Clearing showProgress stops
                // later onProgress calls from reopening it.
                if (xsWebView.progress > 99) {
                    loadingView.setProgress(100, "加载完成")
                    loadingView.hide()
                    showProgress = false
                }
                LogUtil.d("$tag onLoadFinish Cast:${System.currentTimeMillis() - startTime}ms url:$url progress:${xsWebView.progress}")
            }

            override fun onLoadStart(url: String) {
                LogUtil.d("$tag onLoadStart Cast:${System.currentTimeMillis() - startTime}ms url:$url webView:$xsWebView")
            }
        })
    }

    private val loadingView: LoadingView by lazy { LoadingView(this) }

    private var showToolBar = true

    private val navBar: NavBar by lazy {
        NavBar(this)
    }

    /**
     * ServiceLoader caches the providers it creates, so each forEach below reaches the same plugin
     * instances.
     */
    private val serviceLoader = ServiceLoader.load(WebPlugin::class.java)

    override fun initView() {
        if (restored) {
            return
        }
        serviceLoader.forEach { it.onCreate(this) }
        //扩展  增加loading
        binding.flContainer.addView(loadingView)
        binding.webContainer.addView(xsWebView)
        loadingView.addView(navBar)
        navBar.setOnCloseClickListener { view -> onCloseClick(this, view) }
        navBar.setOnRefreshClickListener { view -> onRefreshClick(this, view) }
        // Top padding equal to the status bar height keeps the toolbar below the immersive status
        // bar.
        binding.xsToolbar.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        binding.xsToolbar.setToolbarColor("#FFFFFF")
        binding.xsToolbar.setRefreshButtonVisibility(View.GONE)
        binding.xsToolbar.setRightTextButtonVisibility(View.GONE)
    }

    override fun onAppBackground() {
        callH5("XSLifeApi.onAppBackground")
    }

    override fun onAppForeground() {
        callH5("XSLifeApi.onAppForeground")
    }

    override fun getWebView() = xsWebView

    /**
     * Shows loading at 1 and tears down plugins. It then returns the current web view to the pool
     * and rebuilds everything 300 ms later through initAfterInflate.
     */
    private fun refreshPage() {
        showProgress = true
        showLoading(1)
        serviceLoader.forEach { it.onDestroy() }
        WebViewPool.recycle(xsWebView)
        Handler(mainLooper).postDelayed({ initAfterInflate(this@MiniProgramActivity) }, 300)
    }

    /**
     * Assigned in onCreate (unless restored), in initActivity or in initAfterInflate; reading it
     * before then throws UninitializedPropertyAccessException.
     */
    private lateinit var xsWebView: AppWebView
    private var console: DebugConsole? = null
    private var moduleContext: ModuleContext? = null
    /**
     * Set on LoadState.Succeed; once non-null, it switches onProgress to the 70–100 mapping.
     */
    private var manifest: MppManifest? = null

    /**
     * A console exists only in debug builds; otherwise any existing one is dismissed. In onCreate
     * this runs before initOffline, so moduleContext is still null and the state flow fills in the
     * module id and module later.
     */
    private fun initConsole() {
        val showConsole = intent.getBooleanExtra(EXTRA_MINI_PROGRAM_SHOW_CONSOLE, true)
        if (WebConfig.isDebug()) {
            if (console == null && showConsole) {
                console = DebugConsole.Builder(this@MiniProgramActivity)
                        .setType(DebugConsole.Type.MINI_PROGRAM)
                        .build()
                moduleContext?.let { ctx ->
                    console?.run {
                        setModuleId(ctx.moduleId())
                        module = ctx.currentModule()
                    }
                }
            }
        } else {
            console?.let {
                it.dismiss()
                console = null
            }
        }
    }

    private fun initOffline() {
        LogUtil.d("$tag initOffline Start")
        val mode = intent.getSerializableExtra(EXTRA_MINI_PROGRAM_OFFLINE_MODE)
        // In ONLINE mode moduleContext stays null, so launchWeb loads moduleId as a URL.
        if (mode == OfflineMode.ONLINE) {
            // 在线模式，不需要关心业务模块的逻辑
            return
        }

        val moduleId = intent.getStringExtra(EXTRA_MINI_PROGRAM_MODULE_ID) ?: ""
        val path = intent.getStringExtra(EXTRA_MINI_PROGRAM_PATH) ?: ""
        val env = intent.getStringExtra(EXTRA_MINI_PROGRAM_ENV) ?: ""
        val version = intent.getStringExtra(EXTRA_MINI_PROGRAM_VERSION) ?: ""

        // Both flows below are collected in lifecycleScope, so collection is cancelled when the
        // activity is destroyed.
        moduleContext = OfflineModule(moduleId, env, version).of(lifecycleScope)

        moduleContext?.also { mc ->
            mc.state()
                    .onEach { state ->
                        LogUtil.d("$tag moduleContext state=$state, progress=" + state.progress)

                        if (state is LoadState.IDLE) {
                            console?.setModuleId(mc.moduleId())
                        } else if (state is LoadState.Succeed) {

                            manifest = mc.currentModule().mppManifest

                            console?.module = mc.currentModule()

                            // No separator is added, so the path must carry its own. For example,
                            // entryUrl "index.html" and path "#/home" give "index.html#/home".
                            xsWebView.loadUrl("${manifest?.entryUrl}$path")
                            // From here on, the web view resolves resource requests through the
                            // loaded module.
                            xsWebView.setOfflineFindResListener(
                                    ModuleResourceResolver(
                                            mc
                                    )
                            )
                            LogUtil.d("$tag moduleContext success currentModule == null")
                        } else if (state is LoadState.LOADING) {
                            // Package progress is scaled into 0–70; for example, 50 shows as 35.
                            showLoading(
                                    (state.progress * 0.7).toInt(),
                                    state.progressDesc
                            )

                        } else if (state is LoadState.Failed) {

                            // Only an unregistered module in AUTO mode falls back: moduleId loads
                            // directly if it starts with "http", otherwise an error shows. Every
                            // other failure shows its reason.
                            if (state.failedReason is FailedReason.NotRegistered && mode == OfflineMode.AUTO) {
                                if (moduleId.startsWith("http")) {
                                    // 模块离线包不存在，且是自动模式
                                    xsWebView.loadUrl(moduleId)
                                    LogUtil.d("$tag moduleContext fail mode auto loadUrl")
                                } else {
                                    showLoadError("跳转地址不正确")
                                    LogUtil.d("$tag moduleContext fail mode auto error url")
                                }
                            } else {
                                showLoadError(state.failedReason.message)
                            }
                        }
                    }
                    .launchIn(lifecycleScope)

            // Each non-null candidate module is serialized and converted to a map with resourceMap
            // and ruleMap removed. It is wrapped in a BaseResult with code 0 and passed to
            // XSMiniProgramApi.onUpdateReady.
            mc.candidateModule()
                    .onEach { module ->
                        if (module != null) {
                            LogUtil.i("$tag candidateModule is invoke mppManifest is $module")
                            val map = JsonUtil.jsonToMap(JSONObject(JsonUtil.toJson(module))) as HashMap<String, String>
                            map.remove("resourceMap")
                            map.remove("ruleMap")
                            callH5(
                                    "XSMiniProgramApi.onUpdateReady", arrayOf<Any?>(
                                    JsonUtil.toJson(BaseResult(map, "success", 0, "成功"))
                            )
                            )
                        } else {
                            LogUtil.i("$tag candidateModule is invoke mppManifest is null")
                        }
                    }
                    .launchIn(lifecycleScope)
            LogUtil.d("$tag initOffline End")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded by local broadcast to in-process receivers after super
        // handles them.
        val intent = Intent("com.ixmeto.action.localBoradcast.requestPermission").apply {
            putExtra("request_code", requestCode)
            putExtra("result_permissions", permissions)
            putExtra("result_grants", grantResults)
        }
        val result = LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        LogUtil.d("$tag onRequestPermissionsResult: 发送广播结果 sendBroadcast = $result")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Starts true and is ANDed with each plugin's answer. With no plugins nothing is
        // broadcast; with plugins answering true and then false, consumed ends false and the
        // result is broadcast.
        var consumed = true
        serviceLoader.forEach {
            val inject = it.onActivityResult(requestCode, resultCode, data)
            consumed = consumed and inject
        }

        LogUtil.d("$tag onActivityResult: consumed = $consumed, requestCode = $requestCode, resultCode = $resultCode, data = $data")

        if (!consumed) {
            // 插件未全部消费时，通过本地广播转发结果
            val intent = Intent("com.ixmeto.action.localBoradcast").apply {
                putExtra("request_code", requestCode)
                putExtra("result_code", resultCode)
                putExtra("result_data", data)
            }
            val result = LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            LogUtil.d("$tag onActivityResult: 发送广播结果 sendBroadcast = $result")
        }
    }

    private fun launchWeb() {
        LogUtil.d("$tag launchWeb Start")
        val moduleId = intent.getStringExtra(EXTRA_MINI_PROGRAM_MODULE_ID) ?: ""
        // A missing mode extra counts as ONLINE here, whereas initOffline treats a missing extra
        // as offline.
        val mode = intent.getSerializableExtra(EXTRA_MINI_PROGRAM_OFFLINE_MODE) ?: OfflineMode.ONLINE
        if (mode == OfflineMode.ONLINE) {
            // 在线模式
            if (moduleId.startsWith("http")) {
                xsWebView.loadUrl(moduleId)
            } else {
                showLoadError("跳转地址非法")
            }
        } else {
            // 离线模式
            val loadMode = intent.getSerializableExtra(
                    EXTRA_MINI_PROGRAM_OFFLINE_LOAD_TYPE
            ) as LoadMode
            // This only starts loading; the page URL is set later by the Succeed branch of the
            // state flow collected in initOffline.
            moduleContext?.load(loadMode)
        }
        showLoading()
        LogUtil.d("$tag launchWeb End")
    }

    /**
     * Has an effect only when both show and the SHOW_TOOL_BAR extra allow it. When isDarkColor is
     * true, the title defaults to "#000000" with dark status bar font; otherwise it defaults to
     * "#FFFFFF" with light font. A non-empty titleColor overrides only the title.
     */
    fun updateToolbar(show: Boolean, bgColor: String, titleColor: String, title: String) {
        if (show && showToolBar) {
            binding.xsToolbar.setTitle(title)
            binding.xsToolbar.setToolbarColor(bgColor)
            var newColor: String
            if (binding.xsToolbar.isDarkColor(bgColor)) {
                newColor = "#000000"
                if (!TextUtils.isEmpty(titleColor)) { //手动设置一下前景颜色，对于多样的要求
                    newColor = titleColor
                }
                val builder = ImmersionBar.with(this@MiniProgramActivity, false)
                builder.statusBarDarkFont(true, 0.2f)
                builder.init()
            } else {
                newColor = "#FFFFFF"
                if (!TextUtils.isEmpty(titleColor)) { //手动设置一下前景颜色，对于多样的要求
                    newColor = titleColor
                }
                val builder = ImmersionBar.with(this@MiniProgramActivity, false)
                builder.statusBarDarkFont(false, 0.2f)
                builder.init()
            }
            binding.xsToolbar.setTitleColor(newColor)
            binding.xsToolbar.visibility = View.VISIBLE
        } else {
            binding.xsToolbar.visibility = View.GONE
        }
    }

    private fun showLoading(progress: Int = 0, progressStr: String = "加载中") {
        // Does nothing unless navigate was called with showLoading true; its default is false.
        val show = intent.getBooleanExtra(EXTRA_MINI_PROGRAM_SHOW_LOADING, false)
        if (!show) {
            return
        }
        // Anything above 99 finishes the bar at 100 and hides it; for example, 100 shows "加载完成".
        if (progress > 99) {
            loadingView.setProgress(100, "加载完成")
            loadingView.hide()
        } else {
            loadingView.setProgress(progress, progressStr)
        }
    }

    private fun showLoadError(message: String) {
        LogUtil.d("$tag errorLoading")
        // The reload action, which calls refreshPage, is offered only while the page has not yet
        // loaded.
        val loaded = xsWebView.pageLoaded
        loadingView.run {
            if (!loaded) {
                showError(message) { view -> onReloadClick(this@MiniProgramActivity, view) }
            } else {
                showError(message)
            }
        }
    }

    private fun callH5(
            functionName: String,
            args: Array<Any?> = arrayOf(JsonUtil.toJson(BaseResult(Unit, "success", 0, "成功")))
    ) {
        if (restored) {
            return
        }
        xsWebView.callHandler(functionName, args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup runs before super.onCreate so the web view and module load exist before the base
        // class builds the screen. initConsole comes first so the console is in place when module
        // states arrive.
        if (!restored) {
            xsWebView = WebViewPool.obtain(this@MiniProgramActivity, "")

            initConsole()
            initOffline()
            launchWeb()
        }
        super.onCreate(savedInstanceState)
        // Created only after super.onCreate.
        ContainerHelper(binding.flContainer)
    }

    /**
     * For a screen that started restored: the setup it skipped in onCreate, then its views and
     * listeners.
     */
    fun initActivity() {
        restored = false
        xsWebView = WebViewPool.obtain(this@MiniProgramActivity, "")
        initConsole()
        initOffline()
        launchWeb()
        // These three check restored, which was cleared above, so they now run in full.
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        // H5 is told before super.onDestroy; plugins are then torn down and the web view goes back
        // to the pool.
        callH5("XSLifeApi.onPageDestroy")
        super.onDestroy()

        serviceLoader.forEach { it.onDestroy() }
        WebViewPool.recycle(xsWebView)
    }


    override fun onResume() {
        super.onResume()
        // Plugins are resumed before the page hears XSLifeApi.onPageResume.
        serviceLoader.forEach { it.onResume(this) }
        callH5("XSLifeApi.onPageResume")
    }

    override fun onPause() {
        super.onPause()
        // Plugins are paused before the page hears XSLifeApi.onPagePause.
        serviceLoader.forEach { it.onPause(this) }
        callH5("XSLifeApi.onPagePause")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // H5 hears onBackClick on every press, even when backEnabled stops the rest.
        callH5("XSMiniProgramApi.onBackClick")
        if (!backEnabled) return
        // Web history comes first; only at its start does back leave the page.
        if (xsWebView.canGoBack()) {
            xsWebView.goBack()
        } else {
            val backToDesk =
                    intent.getBooleanExtra(EXTRA_MINI_PROGRAM_BACK_TO_DESK, false)
            if (backToDesk) {
                // 回到桌面
                val home = Intent(Intent.ACTION_MAIN)
                home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                home.addCategory(Intent.CATEGORY_HOME)
                startActivity(home)
            } else {
                super.onBackPressed()
            }
        }
    }
}
