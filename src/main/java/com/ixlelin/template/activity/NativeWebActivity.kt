/*
 * Shows a single URL in a plain WebView under a white toolbar. The binding root is given to
 * BaseWebActivity as the content view. Of the hooks overridden here, only initWebView does work:
 * it builds and configures the WebView, adds it to the container and loads the URL that
 * startWithUrl placed in the intent.
 */
package com.ixlelin.template.activity

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import shared.platform.common.base.BaseWebActivity
import shared.platform.common.util.Logger
import shared.platform.common.util.result.startActivityForResult
import shared.platform.stone.databinding.ActivityNativeWebBinding
import shared.support.ui.view.display.statusBarHeight
import shared.web.ui.chrome.WebChromeClientImpl

class NativeWebActivity : BaseWebActivity() {
    private val binding: ActivityNativeWebBinding by lazy {
        ActivityNativeWebBinding.inflate(layoutInflater)
    }

    override fun createContentView(): View = binding.root


    override fun onBeforeLoad() {
    }

    override fun initWebView() {
        binding.xsToolbar.apply {
            visibility = View.VISIBLE
            // Top padding equal to the status bar height keeps the toolbar content below the
            // status bar.
            setPadding(0, this@NativeWebActivity.statusBarHeight, 0, 0)
            setToolbarColor("#FFFFFF")
        }

        val myWebView = WebView(this)

        myWebView.webChromeClient = WebChromeClientImpl(this)
        val webSettings = myWebView.settings
        webSettings.domStorageEnabled=true
        webSettings.allowFileAccess = true

        webSettings.databaseEnabled = true
        webSettings.domStorageEnabled = true

        webSettings.javaScriptEnabled = true

        // The wide viewport with overview mode lays the page out at its viewport width, then zooms
        // out to fit the screen.
        webSettings.useWideViewPort = true
        webSettings.setSupportZoom(false)
        webSettings.loadWithOverviewMode = true

        // With textZoom at 100, text stays at page size whatever the system font scale; with mixed
        // content never allowed, http resources on an https page do not load.
        webSettings.textZoom = 100;
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        binding.webContainer.addView(myWebView)
        myWebView.loadUrl(intent.getStringExtra("key_url") ?: "")
        Logger.log("hhh---,NativeWebActivity loadUrl")

    }




    override fun onAfterLoad() {

    }

    companion object {
        /**
         * newTask is set when the context is not an Activity, because starting an activity from
         * such a context needs a new task; the URL travels under key_url.
         */
        fun startWithUrl(context: Context, url: String) = context.startActivityForResult<NativeWebActivity>(
            newTask = context !is Activity
        ) {
            putExtra("key_url", url)
        }
    }
}
