/*
 * Hosts one web page in an XsWebView, built from a URL and a serialized PageConfig passed as
 * intent extras, and wires its load events to either the default progress bar or the error view's
 * progress display. onCreate must assign pageConfig, url and xsWebView before super.onCreate,
 * because screenOrientation and webview read those lateinit properties. Lifecycle events are
 * passed to WebPlugin providers, the ExtensionManager handler and the page's JavaScript through
 * callHandler. Activity results go to plugins, then the extension handler, and are rebroadcast
 * locally when nothing consumed them. LoadMonitor is reset on load start and on each progress
 * event, and is started only once loading completes.
 */
package com.ixmeto.webview.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.library.base.BaseActivity
import app.core.library.util.JsonUtils
import app.core.library.util.Logger
import app.core.library.util.ToastTask
import app.core.library.widget.ErrorView
import app.core.library.widget.ToolbarView
import app.core.webview.LoadingConfig
import app.core.webview.XsWebView
import app.core.webview.databinding.WebViewBinding
import app.core.webview.extension.ExtensionManager
import app.core.webview.listener.WebLoadListener
import app.core.webview.manager.LoadMonitor
import app.core.webview.manager.WebViewFactory
import app.core.webview.service.ConfigService
import app.core.webview.service.PageHost
import app.core.webview.service.WebPlugin
import app.core.webview.task.PageCallbackTask
import app.core.webview.ui.dialog.LoadingDialog
import com.ixmeto.library.entity.BaseResult
import com.blankj.utilcode.util.ThreadUtils
import com.gyf.immersionbar.ImmersionBar
import java.io.Serializable
import java.util.HashMap
import java.util.ServiceLoader

class WebViewActivity : BaseActivity(), PageHost {
    private val tag = WebViewActivity::class.java.simpleName
    /**
     * Taken when the activity object is constructed; the load logs report elapsed milliseconds
     * from this moment.
     */
    private val startTime = System.currentTimeMillis()

    private var lastProgress = 0
    /**
     * Set once the custom progress display has completed; updateProgress then ignores calls until
     * reloadWebView clears it.
     */
    private var errorShown = false
    private var loadingDialog: LoadingDialog?=null
    private lateinit var url: String
    private lateinit var xsWebView: XsWebView
    private lateinit var pageConfig: PageConfig

    /**
     * ServiceLoader instantiates providers lazily on first iteration and caches them, so each
     * forEach below reaches the same plugin instances.
     */
    private val configService: ServiceLoader<ConfigService> =
        ServiceLoader.load(ConfigService::class.java)
    private val serviceLoader: ServiceLoader<WebPlugin> =
        ServiceLoader.load(WebPlugin::class.java)

    private val binding: WebViewBinding by lazy { WebViewBinding.inflate(layoutInflater) }
    private val errorView: ErrorView by lazy { ErrorView(this) }
    private val toolbarView: ToolbarView by lazy { ToolbarView(this) }
    override val rootView: View get() = binding.root
    /**
     * Only the exact strings "portrait" and "landscape" force an orientation; anything else,
     * including the default empty string, yields null.
     */
    override val screenOrientation: Int?
        get() =
            when (pageConfig.orientation) {
                "portrait" -> {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
                "landscape" -> {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
                else -> {
                    null
                }
            }
    override val isSupportSwipeBack: Boolean get() = false
    override val webview: XsWebView get() = xsWebView
    override val activity: BaseActivity get() = this

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Starts true and is ANDed with each plugin's answer, so it stays true only if every
        // plugin returns true (or there are none). The plugin call comes before &&, so every
        // plugin is still called after one returns false. Example: plugins returning true then
        // false give false.
        var consumed = true
        serviceLoader.forEach { consumed = it.onActivityResult(requestCode,resultCode,data)&&consumed }
        // For result code 256 the handler's answer replaces the plugins' result, and a missing
        // handler counts as not consumed. When data is null here, the method returns with no log
        // and no broadcast.
        if (resultCode == 256) {
            data?:return
            consumed = ExtensionManager.get().handler?.onActivityResult(requestCode,resultCode,data)?:false
        }
        Logger.log("$tag onActivityResult: consumed = $consumed, requestCode = $requestCode, resultCode = $resultCode, data = $data")
        if (!consumed) {
            // Unconsumed results are rebroadcast locally with the request code, result code and
            // data under these extra keys, for receivers in this process.
            val intent = Intent("com.ixmeto.action.localBoradcast").apply {
                putExtra("request_code", requestCode)
                putExtra("result_code", resultCode)
                putExtra("result_data", data)
            }
            val sendResult = LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
            Logger.log("$tag onActivityResult: 发送广播结果 sendBroadcast = $sendResult")
        }
    }

    override fun onBackPressed() {
        // Does nothing once isAlive is false.
        if (!isAlive) return
        // WebView history is walked first, so the activity only leaves after the page cannot go
        // back.
        if (xsWebView.canGoBack()) {
            xsWebView.goBack()
        } else {
            if (pageConfig.backToDesktopWhenGoBack) {
                // Sends the user to the home screen instead of finishing, so the activity stays in
                // its task.
                val i = Intent(Intent.ACTION_MAIN).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    this.addCategory(Intent.CATEGORY_HOME)
                }
                startActivity(i)
            } else {
                ExtensionManager.get().handler?.onBackPressed()
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing config extra falls back to a default PageConfig and a missing URL to an empty
        // string.
        pageConfig = (intent.getSerializableExtra(KEY_PAGE_CONFIG) ?: PageConfig()) as PageConfig
        url = intent.getStringExtra(KEY_URL) ?: ""
        xsWebView = WebViewFactory.create(this, url)
        // Runs before super.onCreate, so the dialog exists, or has been dropped, before the base
        // class sets up the view.
        updateLoadingDialog()

        super.onCreate(savedInstanceState)

        ExtensionManager.get().handler?.onCreated()
    }

    override fun onDestroy() {
        // The page is notified before super.onDestroy and before the webview is released at the
        // end of this method.
        sendJsResult("XSLifeApi.onPageDestroy")
        super.onDestroy()

        serviceLoader.forEach { it.onDestroy() }
        ExtensionManager.get().handler?.onDestroyed()

        LoadMonitor.reset()
        WebViewFactory.release(xsWebView)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button goes through the same back logic, and the base class result is
        // still returned.
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        serviceLoader.forEach { it.onPause(this) }
        sendJsResult("XSLifeApi.onPagePause")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are always rebroadcast; plugins and the extension handler are not
        // consulted.
        val intent = Intent("com.ixmeto.action.localBoradcast.requestPermission").apply{
            putExtra("request_code", requestCode)
            putExtra("result_permissions", permissions)
            putExtra("result_grants", grantResults)
        }
        val sendResult = LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        Logger.log("$tag onRequestPermissionsResult: 发送广播结果 sendBroadcast = $sendResult")
    }

    override fun onResume() {
        super.onResume()
        serviceLoader.forEach { it.onResume(this) }
        sendJsResult("XSLifeApi.onPageResume")
    }

    override fun onStart() {
        super.onStart()
        ExtensionManager.get().handler?.onStarted()
    }

    override fun onStop() {
        super.onStop()
        ExtensionManager.get().handler?.onStopped()
    }

    override fun onAppForeground() {
        sendJsResult("XSLifeApi.onAppForeground")
    }

    override fun onAppBackground() {
        sendJsResult("XSLifeApi.onAppBackground")
    }

    override fun initListener() {
        Logger.log("$tag initListener Start")
        xsWebView.setOnLoadListener(object : WebLoadListener {
            override fun onTitleReceived(title: String) {

            }

            override fun onLoadFinish(url: String) {
                // A finish event counts as complete only when progress is past 99, i.e. 100 on
                // WebView's 0–100 scale. Otherwise the monitor is reset and not started.
                if (xsWebView.progress > 99) {
                    completeProgress()
                    startLoadTimer()
                }else {
                    LoadMonitor.reset()
                }
                Logger.log("$tag onLoadFinish Cast:${System.currentTimeMillis()-startTime}ms url:${url} progress:${xsWebView.progress}")
            }

            override fun onError(msg: String) {
                showLoadError(msg)
            }

            override fun onLoadStart(url: String) {
                Logger.log("$tag onLoadStart Cast:${System.currentTimeMillis()-startTime}ms url:${url} webView:$xsWebView")
                LoadMonitor.reset()
            }

            override fun onProgress(progress: Int) {
                Logger.log("$tag onProgress:${progress}")
                // Every progress step resets the monitor, so it cannot run while the page is still
                // loading.
                LoadMonitor.reset()
                updateProgress(progress)
            }

        })
    }

    override fun initView() {
        // Inserted at index 0 so it sits beneath the error view, which is added after it.
        binding.flContainer.addView(xsWebView, 0)
        binding.flContainer.addView(errorView)
        binding.xsToolbar.setOnClickRefreshListener {
            // Refresh asks the page's own script to reload instead of calling reload on the
            // webview.
            xsWebView.evaluateJavascript("window.flutterBridge.reloadPage();") {}
        }
        configService.forEach { it.configureToolbar(binding.xsToolbar) }

        // A null or blank colour falls back to white.
        val toolbarColor = pageConfig.toolbarColor?.takeIf { it.isNotBlank() } ?: "#FFFFFF"
        if (pageConfig.showToolbar) {
            ImmersionBar.with(this, false)
                .apply {
                    // Color.parseColor throws on an unparseable string; the catch only logs, the
                    // remaining bar settings in this block are skipped, and init still runs.
                    try {
                        barParams.statusBarColor = Color.parseColor(toolbarColor)
                        barParams.autoStatusBarDarkModeEnable = true
                        barParams.autoStatusBarDarkModeAlpha = 0.2f
                        barParams.autoNavigationBarDarkModeEnable = true
                        barParams.autoNavigationBarDarkModeAlpha = 0.2f
                        statusBarColor(android.R.color.white)
                        statusBarDarkFont(true, 0.2f)
                        fitsSystemWindows(true)
                    } catch (e: Exception) {
                        Logger.log("状态栏配置异常，e = $e")
                    }
                }.init()
            binding.xsToolbar.setToolbarColor(toolbarColor)
        } else {
            ImmersionBar.with(this, false)
                .apply {
                    statusBarColor(android.R.color.white)
                    statusBarDarkFont(true, 0.2f)
                    navigationBarDarkIcon(true, 0.2f)
                }.init()
            // With the main toolbar hidden, close and refresh come from a ToolbarView placed
            // inside the error view.
            errorView.addView(toolbarView)
            toolbarView.setOnCloseClickListener {
                // Closing is refused with a toast when back-to-desktop mode is set, matching
                // onBackPressed.
                if (pageConfig.backToDesktopWhenGoBack) {
                    ThreadUtils.runOnUiThread(ToastTask(this, "当前页面不允许返回"))
                } else {
                    finish()
                }
            }
            toolbarView.setOnRefreshClickListener {
                reloadWebView()
            }
        }
        binding.xsToolbar.isVisible = pageConfig.showToolbar
        updateProgress(0)


        serviceLoader.forEach { it.onInit(this) }
        configService.forEach { it.configure() }

        // With a blank initUrl the page is loaded here with the configured headers. Otherwise no
        // load is issued, and if progress is already past 99 the same completion steps as
        // onLoadFinish run at once.
        if (xsWebView.initUrl.isBlank()) {
            xsWebView.loadUrl(url, pageConfig.headers)
        } else {
            if (xsWebView.progress > 99) {
                completeProgress()
                startLoadTimer()
            }
        }
    }

    override fun onEmpty() {}

    private fun startLoadTimer(){
        // The monitor's callback value is wrapped in a PageCallbackTask and posted to the UI
        // thread.
        LoadMonitor.start(xsWebView){ThreadUtils.runOnUiThread(PageCallbackTask(it,this))}
    }

    private fun updateLoadingDialog(){
        // The dialog is built at most once while enabled and is dismissed and dropped when
        // disabled.
        if (LoadingConfig.isEnabled()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.Builder(this).setType(LoadingDialog.Style.NORMAL).build()
            }
        }else {
            loadingDialog?.let {
                it.dismiss()
                loadingDialog = null
            }
        }
    }

    private fun completeProgress() {
        // In custom mode the error view is shown at 100 and then hidden, and errorShown blocks
        // further updates. In default mode the bar is hidden and its state reset.
        if (!pageConfig.useDefaultLoadingAnim) {
            errorView.showProgress(100)
            errorView.hideProgress()
            errorShown = true
        } else {
            with(binding.webProgress) {
                isLoading = false
                currentState = 2
                visibility = View.INVISIBLE
                setProgress(0f)
            }
        }
    }

    private fun reloadWebView() {
        // No reload while the webview reports an error, so the error view's retry also does
        // nothing then.
        if (xsWebView.hasError) return
        errorShown = false
        updateProgress(0)
        xsWebView.reload()
    }

    private fun updateProgress(progress: Int) {
        // In custom mode, a value past 99 runs completeProgress instead of displaying the number;
        // e.g. 100 hides the display and sets errorShown.
        if (!pageConfig.useDefaultLoadingAnim) {
            if (errorShown) return

            if (progress > 99) {
                completeProgress()
            } else {
                errorView.showProgress(progress)
            }
        } else {
            binding.webProgress.run {
                setProgress(progress)
                isLoading = true
                visibility = View.VISIBLE
                setProgress(0f)
                setProgress(false)
            }
        }

    }

    private fun showLoadError(msg: String) {
        Logger.log("$tag errorLoading:$msg")
        // A retry action that calls reloadWebView is attached only when the webview has no error
        // flag; otherwise the message is shown without one.
        if (!xsWebView.hasError) {
            errorView.showError(msg) {
                reloadWebView()
            }
        } else {
            errorView.showError(msg)
        }
    }

    private fun sendJsResult(action: String) {
        // Each lifecycle event sends the same JSON-serialized BaseResult as the single argument to
        // the named page handler.
        xsWebView.callHandler(action, arrayOf<Any>(JsonUtils.toJson(BaseResult(Unit, "success", 0, "成功"))))
    }

    /**
     * Serializable so it can be passed as an intent extra; every field has a default, which is
     * what onCreate falls back to.
     */
    data class PageConfig(val backToDesktopWhenGoBack: Boolean = false,
                          val showToolbar: Boolean = true,
                          val toolbarColor:String? = null,
                          val headers: Map<String, String> = HashMap(),
                          val useDefaultLoadingAnim: Boolean = true,
                          val orientation:String = ""
    ):Serializable

    companion object {
        /**
         * Extra keys read in onCreate for the URL and the PageConfig.
         */
        private const val KEY_URL = "key_url"
        private const val KEY_PAGE_CONFIG = "key_page_config"
    }
}
