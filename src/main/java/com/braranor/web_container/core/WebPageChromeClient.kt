/*
 * Chrome client that routes the web view's file selection, JS dialogs, titles, console output and
 * load progress into the owning fragment. File-choose entry points store the page's upload
 * callback in the fragment, then either start the fragment's chooser flow or open the native
 * camera page through the router. Alert, confirm and prompt go to PopUtil with their result
 * objects. Progress handling keeps firstProgressTime on the fragment across calls to decide
 * whether the loading view shows.
 */
package com.braranor.web_container.core

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.TextView
import com.offline.function.commlib.R
import com.tencent.smtt.export.external.interfaces.ConsoleMessage
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.braranor.web_container.page.CameraBean
import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter
import com.braranor.web_container.util.PopUtil
import com.braranor.web_container.router.RouterConst

@Suppress("DEPRECATION")
class WebPageChromeClient(private val fragment: WebPageFragment) : WebChromeClient() {

    /**
     * Not an override: stores the single-Uri callback in fragment.uploadFile and starts the
     * chooser without a type list.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?) {
        Log.i("fileChooserTag", "openFileChooser 1")
        fragment.uploadFile = uploadMsg
        fragment.openFileChooseProcess()
    }

    fun openFileChooser(uploadMsgs: ValueCallback<Uri>) {
        Log.i("fileChooserTag", "openFileChooser 2")
        fragment.uploadFile = uploadMsgs
        fragment.openFileChooseProcess()
    }

    override fun openFileChooser(
        uploadMsg: ValueCallback<Uri>,
        acceptType: String?,
        capture: String?,
    ) {
        Log.i("fileChooserTag", "openFileChooser 3")
        fragment.uploadFile = uploadMsg
        fragment.openFileChooseProcess(listOf(acceptType ?: "*/*").toTypedArray())
    }

    override fun onShowFileChooser(
        webView: com.tencent.smtt.sdk.WebView?,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams,
    ): Boolean {
        Log.i("fileChooserTag", "openFileChooser 4:$filePathCallback")
        // isCaptureEnabled picks the path: capture opens the native camera page, otherwise the
        // fragment's chooser receives the accept types.
        val requestCode = fileChooserParams.isCaptureEnabled
        val acceptTypes = fileChooserParams.acceptTypes
        // Stored before branching, so it is set on both the camera and the chooser path.
        fragment.uploadFiles = filePathCallback
        if (requestCode) {
            val cameraBean: CameraBean =
                if ((acceptTypes.get(0) ?: "").contains("video", ignoreCase = false)) CameraBean(
                    "video"
                ) else CameraBean("photo")

            PageRouter.openPageByUrl(
                RouterConst.NATIVE_PAGE_URL,
                PageRouter.generateParamMap(
                    NativePageRegister.PrePageName.NATIVE_CAMERA_PAGE.name,
                    cameraBean
                )
            )
            Log.d("fileChooserTag", "acceptType->${acceptTypes.get(0)}")
        } else {
            fragment.openFileChooseProcess(acceptTypes)
        }
        // Returning true tells the web view this client handles the request and will answer
        // through the stored callback.
        return true
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        //打印 JS console message,便于调试js代码
        ContainerLogPrintHelper.d("WebViewConsole", consoleMessage?.message().toString())
        return super.onConsoleMessage(consoleMessage)
    }

    //定制界面 标题等等，
    override fun onReceivedTitle(webView: com.tencent.smtt.sdk.WebView?, title: String?) {
        super.onReceivedTitle(webView, title)
        // Runs on the UI thread and is skipped when the fragment has no activity, but the view
        // must still exist when the block runs.
        fragment.activity?.runOnUiThread {
            Log.d(TAG_ON_RECEIVED_TITLE, "收到标题：$title")
            fragment.view!!.findViewById<TextView>(
                R.id.tv_title_mid
            ).setTextColor(Color.BLACK)
            fragment.view!!.findViewById<TextView>(
                R.id.tv_title_mid
            ).text = title?:""
        }

    }


    override fun onJsAlert(
        view: com.tencent.smtt.sdk.WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean {
        // The web view's context must be an Activity or the cast throws; returning true replaces
        // the default dialog, as in confirm and prompt.
        PopUtil.doAlertPop(view.context as Activity, message, result)
        return true
    }

    override fun onJsConfirm(
        view: com.tencent.smtt.sdk.WebView,
        url: String,
        message: String,
        result: JsResult,
    ): Boolean {
        PopUtil.doConfirmPop(view.context as Activity, message, result)
        return true
    }

    override fun onJsPrompt(
        view: com.tencent.smtt.sdk.WebView,
        url: String,
        message: String,
        defaultValue: String,
        result: JsPromptResult,
    ): Boolean {
        PopUtil.doPromptPop(view.context as Activity, message, result)
        return true
    }

    override fun onProgressChanged(webView: com.tencent.smtt.sdk.WebView, i: Int) {
        Log.d("initWebViewJsBride", "onProgressChanged->${i}")
        if (fragment.ifEnableProgress) {
            when {
                // Start time is taken at 10% or less, e.g. 1000 ms; at 50–70% the view shows only
                // if over 100 ms passed, so 1150 shows it and 1080 hides it. Values 11–49 and
                // 71–99 change nothing.
                i <= 10 -> {
                    fragment.firstProgressTime = System.currentTimeMillis()
                    Log.d("asdfxfa", "第1个进度值的当前时间 ${System.currentTimeMillis()}")
                }
                50 <= i && 70 >= i -> {
                    val currentTimeMillis = System.currentTimeMillis()
                    Log.d(
                        "asdfxfa",
                        "50-70% 进度出现的时间 -->${System.currentTimeMillis()}, 时间差是:${currentTimeMillis - fragment.firstProgressTime}"
                    )
                    fragment.view!!.findViewById<View>(R.id.loading_progress_view)?.visibility =
                        if (currentTimeMillis - fragment.firstProgressTime > 100) View.VISIBLE else View.GONE
                }
                i == 100 -> {
                    fragment.view!!.findViewById<View>(R.id.loading_progress_view)?.visibility =
                        View.GONE
                    // -1 marks no load running; a 50–70% update without a fresh start then sees a
                    // huge difference and shows the view.
                    fragment.firstProgressTime = -1L
                }
            }
        } else {
            fragment.view!!.findViewById<View>(R.id.loading_progress_view)?.visibility =
                View.GONE
        }

        super.onProgressChanged(webView, i)
    }

    companion object {
        private const val TAG_ON_RECEIVED_TITLE = "onReceivedTitle"
    }
}
