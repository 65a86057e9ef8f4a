/*
 * Bridges calls from the web page's script to native Android actions for one WebPageFragment. Most
 * overrides take a string that is usually JSON and parse it, either with isJsonData followed by
 * JSONObject or with Gson into a small bean. They then act on the fragment's views or activity,
 * open a native page through PageRouter, or return a string for the script to read. Host-specific
 * actions such as sharing, payment, phone login, push and user info are forwarded to a
 * NativeSpecialAction kept in the companion object, so they do nothing until initSpecialActions
 * has been called. File preview downloads remote files through one shared listener, which reports
 * progress on a LiveDataBus channel and then opens the file on the main thread. Stored values are
 * grouped by a "domain" name, and each domain is its own SPUtils instance.
 */
package com.braranor.web_container.delegate

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.amap.api.maps.model.LatLng
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.consts.CommConst
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.livedatabus.LiveDataBus
import com.talderex.lib_offline_res_match.util.DownloadUtil
import com.talderex.lib_offline_res_match.util.Md5Utils
import com.tencent.smtt.sdk.QbSdk
import com.braranor.web_container.base.BaseActivity
import com.braranor.web_container.bean.GetLocationEntity
import com.braranor.web_container.bean.JudgePermissionResult
import com.braranor.web_container.bean.NativeWebViewBean
import com.braranor.web_container.bean.PermissionEnum
import com.braranor.web_container.bean.PreviewFileEntity
import com.braranor.web_container.bean.SaveClipBoardEntity
import com.braranor.web_container.bean.SaveDataBean
import com.braranor.web_container.bean.UploadBean
import com.braranor.web_container.commu.JumpLinkHelper
import com.braranor.web_container.core.ContainerLogPrintHelper
import com.braranor.web_container.core.PermissionUtil
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.core.WebPageStyle
import com.braranor.web_container.core.X5WebView
import com.braranor.web_container.inters.JsCallJavaActions
import com.braranor.web_container.page.CameraBean
import com.braranor.web_container.page.NativePlayVideoBean
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.page.map.SelectMapPointBean
import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter
import com.braranor.web_container.util.ActivityStackUtil
import com.braranor.web_container.util.FileSaveUtil
import com.braranor.web_container.util.FileUploadUtil
import com.braranor.web_container.util.GlideEngine
import com.braranor.web_container.util.ImgUtil
import com.braranor.web_container.util.MapUtils
import com.braranor.web_container.util.ThirdAppCaller
import com.braranor.web_container.view.map.CustomPopWindow
import com.braranor.web_container.view.map.DataWithActionBean
import com.braranor.web_container.view.map.OpenMapAdapter
import com.ixmeto.filepicker.FilePickerActivity

import java.io.File
import java.net.URL

import org.json.JSONObject
import com.braranor.web_container.router.RouterConst
import com.talderex.lib_offline_res_match.livedatabus.LiveDataConst
import com.luck.picture.lib.config.PictureConfig

/**
 * Tied to one fragment for its whole life. Most actions return early or fail when the fragment has
 * no activity or view, so they only take effect while the fragment is attached.
 */
class JsCallJavaDelegate(private val webPageFragment: WebPageFragment) : JsCallJavaActions {
    private val TAG = JsCallJavaDelegate::class.java.simpleName
    /**
     * Fetched once, when the delegate is built. reloadPage acts on this instance, not on whatever
     * web view the fragment holds later.
     */
    private val mWebView: X5WebView = webPageFragment.getWebView()
    /**
     * Holds the popup opened by openMapApp, so that the list entries and the empty-area tap can
     * dismiss it. Each openMapApp call replaces it.
     */
    private var mListPopWindow: CustomPopWindow? = null

    companion object {
        /**
         * Lives in the companion object, so it is shared by every delegate instance in the
         * process. It stays null until initSpecialActions runs, and every forwarding call uses a
         * safe call, so those calls silently do nothing while it is null.
         */
        private var nativeSpecialActions: NativeSpecialAction? = null

        /**
         * 是否开启图库的原图
         */
        var ifOpenPhotoHighQuality = false

        /**
         * 初始化独有的动作
         */
        fun initSpecialActions(nativeSpecialActions: NativeSpecialAction) {
            // Replaces any host set earlier. The newest registration wins for all delegates.
            this.nativeSpecialActions = nativeSpecialActions
        }
    }

    /**
     * Every member has a default body that does nothing or returns null, so a host overrides only
     * the actions it supports.
     */
    interface NativeSpecialAction {

        /**
         * webview弹出根页面专有
         */
        fun popRoot() {}

        /**
         * webview的文本数据分享至微信好友专有
         */
        fun textShareToWx(mapString: String): Any? {
            return null
        }

        /**
         * webview的图片分享至微信好友专有
         */
        fun imageShareToWx(mapString: String): Any? {
            return null
        }

        /**
         * webview的网页分享至微信好友专有
         */
        fun webpageShareToWx(mapString: String): Any? {
            return null
        }

        /**
         * webview的分享打开微信小程序专有
         */
        fun openWxMiniProgram(mapString: String): Any? {
            return null
        }

        /**
         * 请求微信支付专有
         */
        fun requestWxPay(mapString: String): Any? {
            return null
        }

        /**
         * 唤醒app更新组件进行更新
         */
        fun callAppUpdate(mapString: String): Any? {
            return null
        }


        //登录手机赋能功能
        fun loginTiPhone(
            mapString: String,
            success: (String) -> Unit,
            failed: (String) -> Unit
        ): Any? {
            // The default never calls success or failed, so a script waiting on either gets no
            // answer unless the host overrides this.
            return null
        }

        //退出登录手机赋能功能
        fun loginOutTiPhone(mapParams: String): Any? {
            return null
        }

        //通过手机赋能功能拨打电话
        fun callTiPhone(mapParams: String): Any? {
            return null
        }

        fun hangupTiPhone(mapParams: String): Any? {
            return null
        }

        fun initMessagePush(appId: String, isRelease: Boolean) {

        }

        fun bindMessageUser(userId: String, bizType: String, token: String) {

        }

        fun unBindMessageUser() {

        }

        //获取Native方登录信息
        fun getUserInfo(): Any? {
            return null
        }
    }

    /**
     * Ignores mapParams and returns the numeric version code as text, for example "42".
     */
    override fun getAppVersion(mapParams: String): String {
        return AppUtils.getAppVersionCode().toString()
    }

    override fun getAppInfo(mapParams: String): String {
        // The key is not quoted, so the result is a script object literal rather than strict JSON.
        // For example, version name 1.2.0 yields {version:"1.2.0"}.
        return "{version:\"${AppUtils.getAppVersionName()}\"}"
    }

    /**
     * Checks only the first and last characters. "{a}" and "[1]" pass, "x{}" fails, and null or
     * empty gives false. Callers then build a JSONObject, which still throws on text that merely
     * looks bracketed.
     */
    private fun isJsonData(mapParams: String?): Boolean {
        if (mapParams.isNullOrEmpty()) {
            return false
        }
        if (mapParams.startsWith("{") && mapParams.endsWith("}")) {
            return true
        }

        if (mapParams.startsWith("[") && mapParams.endsWith("]")) {
            return true
        }
        return false
    }

    /**
     * The "url" key is required, because getString throws when it is missing. Routing touches
     * views, so it is posted to the UI thread.
     */
    override fun pushPage(mapParams: String) {
        val activity = webPageFragment.activity ?: return
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val url = jsonObject.getString("url")
        activity.runOnUiThread {
            // Passing true asks JumpLinkHelper to open the url in a new page rather than in the
            // current web view.
            overrideUrlLoading(url, true)
        }

    }

    /**
     * Returns false without consulting JumpLinkHelper when the fragment is detached. Otherwise the
     * result is whatever the helper decides, and this delegate is passed along so the helper can
     * call back into it.
     */
    private fun overrideUrlLoading(url: String, needNewPage: Boolean = false): Boolean {
        webPageFragment.activity ?: return false

        return JumpLinkHelper.instance.onJumpResult(
            webPageFragment,
            url,
            this,
            needNewPage
        )
    }

    /**
     * Finishes the hosting activity, which closes this page. mapParams is not used.
     */
    override fun popBack(mapParams: String) {
        webPageFragment.activity ?: return
        val activity = webPageFragment.activity as NativeWebViewActivity
        activity.finish()
    }

    /**
     * Reloads the web view captured at construction.
     */
    override fun reloadPage(mapParams: String) {
        LogUtils.d("reloadPageTag", "reloadPage 到了")
        mWebView.reload()
    }

    /**
     * Opens a fresh native web-view page for "url" in the navigation style, then finishes the
     * current activity, so the new page takes this one's place in the back stack.
     */
    override fun replaceCurrent(mapParams: String) {
        val activity =
            webPageFragment.activity ?: return
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val url = jsonObject.getString("url")
        // Asks for no transition animation when switching activities.
        activity.overridePendingTransition(0, 0)
        PageRouter.openPageByUrl(
            RouterConst.NATIVE_PAGE_URL,
            PageRouter.generateParamMap(
                NativePageRegister.PrePageName.NATIVE_WEB_VIEW.name,
                NativeWebViewBean(
                    "来自Flutter的独立页面跳转",
                    url,
                    WebPageStyle.NAVIGATION.value
                )
            )
        )
        // Runs after the new page is requested, so the screen does not fall back to the previous
        // page in between.
        activity.finish()
    }

    /**
     * Delegates to the hosting BaseActivity's own back handling. mapParams is not used.
     */
    override fun triggerBackPressed(mapParams: String) {
        val activity = webPageFragment.activity as BaseActivity
        activity.onBack()
    }

    /**
     * Maps type "0" to the navigation bar, "1" to the mini-program bar and "2" to full screen.
     * Anything else, including a missing key (which optString turns into ""), also gives full
     * screen. optString turns a number into text, so {"type":1} selects the same style as
     * {"type":"1"}.
     */
    override fun setPageStyle(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val type = jsonObject.optString("type") ?: ""
        when (type) {
            "0" -> {
                LogUtils.d(TAG, "切换到通用带导航栏的样式")
                webPageFragment.switchWebPageTitleBarStyle(WebPageStyle.NAVIGATION)
            }
            "1" -> {
                LogUtils.d(TAG, "切换到小程序样式")
                webPageFragment.switchWebPageTitleBarStyle(WebPageStyle.MINI_PROGRAM)
            }
            "2" -> {
                LogUtils.d(TAG, "切换到全屏样式，没有任何原生view")
                webPageFragment.switchWebPageTitleBarStyle(WebPageStyle.FULL_SCREEN)
            }
            else -> {
                LogUtils.d(TAG, "默认值-切换到全屏样式，没有任何原生view")
                webPageFragment.switchWebPageTitleBarStyle(WebPageStyle.FULL_SCREEN)
            }
        }

    }

    /**
     * "title" is required, and the fragment must have a view, or the non-null assertion throws.
     * The text is written straight into the view with no thread switch. The log line records the
     * calling thread.
     */
    override fun setLeadingAction(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val title = jsonObject.getString("title")
        LogUtils.d(TAG, "设置左边按钮字样为" + title + " 当前线程是" + Thread.currentThread())
        val tvLeft = webPageFragment.view!!.findViewById<TextView>(R.id.tv_left)!!
        tvLeft.text = title ?: ""
    }

    /**
     * Same rules as setLeadingAction, applied to the right-hand title-bar text.
     */
    override fun setTailingAction(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val title = jsonObject.getString("title")
        LogUtils.d(TAG, "设置右边按钮字样为" + title)
        val tvRight = webPageFragment.view!!.findViewById<TextView>(R.id.tv_right)!!
        tvRight.text = title ?: ""
    }

    /**
     * Same rules as setLeadingAction, applied to the centre title text.
     */
    override fun setPageTitle(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val title = jsonObject.getString("title")
        LogUtils.d(TAG, "设置中间按钮字样为" + title)
        val tvTitleMid = webPageFragment.view!!.findViewById<TextView>(R.id.tv_title_mid)!!
        tvTitleMid.text = title ?: ""
    }

    /**
     * Converts the pixel height to dp. For example, 72 px at density 3 gives {height:24}. The key
     * is unquoted, as in getAppInfo.
     */
    override fun getStatusBarHeight(mapParams: String): String {
        return "{height:${SizeUtils.px2dp(BarUtils.getStatusBarHeight().toFloat())}}"
    }

    /**
     * Same conversion as getStatusBarHeight, applied to the navigation bar.
     */
    override fun getNavigationBarHeight(mapParams: String): String {
        return "{height:${SizeUtils.px2dp(BarUtils.getNavBarHeight().toFloat())}}"
    }

    /**
     * A missing "style" reaches the fragment as an empty string, so the fragment decides what
     * empty means.
     */
    override fun setStatusBarStyle(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val style = jsonObject.optString("style") ?: ""
        ContainerLogPrintHelper.d("setStatusBarStyleTag", style.toString())
        webPageFragment.switchStatueBarStyle(style)
    }

    /**
     * Kotlin generates a no-argument constructor because every field of OpenCameraParamBean has a
     * default, so Gson keeps those defaults for absent keys. For example, {} gives type "",
     * quality "" and videoMaxSecond 20.
     */
    override fun openCamera(mapParams: String) {
        webPageFragment.context ?: return
        val it = GsonUtils.fromJson(mapParams, OpenCameraParamBean::class.java)

        PageRouter.openPageByUrl(
            RouterConst.NATIVE_PAGE_URL, PageRouter.generateParamMap(
                NativePageRegister.PrePageName.NATIVE_CAMERA_PAGE.name,
                CameraBean(it.type, it.videoMaxSecond, it.quality)
            )
        )


    }

    /**
     * Picks the gallery media type from "type" and the selection limit from "maxCount". The chosen
     * items come back to the fragment's result handling under PictureConfig.CHOOSE_REQUEST. For
     * example, {"type":"video","maxCount":"3"} gives video only, at most 3 items, and a 20-second
     * limit from the bean default.
     */
    override fun openPhoto(mapParams: String) {
        LogUtils.d("openPhotoTag", "准备打开相册:" + mapParams)
        val it = GsonUtils.fromJson(mapParams, OpenPhotoParamBean::class.java)
        // Only the exact string "high" turns the flag on. Every other value, including the default
        // "low", turns it off.
        ifOpenPhotoHighQuality = ("high" == it.quality)
        var openType =
            when (it.type) {
                "photo" -> {
                    PictureMimeType.ofImage()
                }
                "video" -> {
                    PictureMimeType.ofVideo()
                }
                "all" -> PictureMimeType.ofAll()
                else -> {
                    PictureMimeType.ofAll()
                }
            }
        // Non-video types get 0, so the duration limit below is skipped for them.
        val videoMaxSecond = if (it.type == "video") it.videoMaxSecond else 0
        // 没给maxCount时用相册自己的默认值9
        val maxCount = it.maxCount.toIntOrNull() ?: 9
        val pictureSelectionModel = PictureSelector.create(webPageFragment)
            .openGallery(openType)
            .isCamera(false)
            .loadImageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(maxCount)
        // openType equals ofVideo only when type was "video", so this repeats the type condition
        // together with a positive limit.
        if (videoMaxSecond > 0 && openType == PictureMimeType.ofVideo()) {
            pictureSelectionModel.videoMaxSecond(videoMaxSecond)
        }
        pictureSelectionModel
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call itself. For
     * example, phoneNo "12345" becomes tel:12345.
     */
    override fun makePhoneCall(mapParams: String) {
        val activity = webPageFragment.activity ?: return
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val phoneNo = jsonObject.getString("phoneNo")
        val intent = Intent(Intent.ACTION_DIAL)
        val data: Uri = Uri.parse("tel:${phoneNo}")
        intent.data = data
        activity.startActivity(intent)
    }

    /**
     * Builds a new DeviceInfoBean on every call, so each reply reflects current values. mapParams
     * is not used.
     */
    override fun getDeviceInfo(mapParams: String): String {
        return GsonUtils.toJson(DeviceInfoBean())
    }

    /**
     * "packageId" is required. ThirdAppCaller receives the fragment's context and the package id.
     */
    override fun openApp(mapParams: String) {
        if (webPageFragment.context == null) {
            return
        }
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val packageId = jsonObject.getString("packageId")
        ThirdAppCaller.checkAndOpen(webPageFragment.requireContext(), packageId)
    }

    override fun showKeyboard(mapParams: String) {
        KeyboardUtils.showSoftInput()
    }

    /**
     * Sends http and https urls through FileDownloader into the app-private ume/download
     * directory, and previews the file once the download completes. Other urls that java.net.URL
     * accepts are previewed directly.
     */
    override fun previewFile(mapParams: String) {
        webPageFragment.activity ?: return
        val b =
            GsonUtils.fromJson(mapParams, PreviewFileEntity::class.java)
        val downloadDir: File =
            File(ContextDep.context().filesDir.absolutePath + "/ume/download")
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        val url = b.url
        var webUrl: URL? = null
        try {
            webUrl = URL(url)
        } catch (e: Exception) {

        }
        // Text that java.net.URL rejects stops here. A bare path such as /sdcard/a.pdf has no
        // protocol, so it never reaches the else branch below; that branch only sees other schemes
        // such as file:.
        if (webUrl == null) return

        val lastIndex = webUrl.path.lastIndexOf(".")

        val fileType = if (lastIndex < 0) "" else webUrl.path.substring(lastIndex)
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // The last segment of the full url text, query included, is hashed. In the example
            // above, "report.pdf?v=2" becomes its MD5 plus ".pdf", so the same url always maps to
            // the same file name.
            val last = url.lastIndexOf("/") + 1
            val lastUrl = url.substring(last)
            val fileName = Md5Utils.getMD5(lastUrl) + fileType
            // Progress is reported at most 20 times. The task is queued against the shared
            // queueTarget listener, and the start call below runs the queue bound to that
            // listener.
            FileDownloader.getImpl().create(url)
                .setCallbackProgressTimes(20)
                .setPath(downloadDir.absolutePath + "/" + fileName)
                .setListener(queueTarget)
                .asInQueueTask().enqueue()
            FileDownloader.getImpl().start(queueTarget, false)
        } else {
            realPreviewFile(url)
        }

    }

    /**
     * One listener serves every previewFile call of this delegate. Progress is posted as a
     * fraction from 0 to 1 on ON_FILE_DOWNLOADING: pending posts 0 and completed posts 1. paused,
     * error and warn post nothing, so observers keep the last value they saw.
     */
    private val queueTarget = object : FileDownloadListener() {
        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            LiveDataBus.get().getAliveOwnerChannel<Float>(LiveDataConst.ON_FILE_DOWNLOADING).postValue(0f)
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
        }

        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            // For example, 512000 of 1024000 bytes posts 0.5. postValue may be called from any
            // thread, so the download callbacks can post directly.
            LiveDataBus.get().getAliveOwnerChannel<Float>(LiveDataConst.ON_FILE_DOWNLOADING)
                .postValue(soFarBytes * 1f / totalBytes)
        }

        override fun completed(task: BaseDownloadTask) {
            LiveDataBus.get().getAliveOwnerChannel<Float>(LiveDataConst.ON_FILE_DOWNLOADING).postValue(1f)
            // task.path is the file path set when the task was created, inside the download
            // directory.
            realPreviewFile(task.path)
        }

        override fun error(task: BaseDownloadTask, e: Throwable?) {
        }

        override fun warn(task: BaseDownloadTask) {
        }
    }

    /**
     * Posts to the main looper, so the preview starts on the UI thread whether it was called from
     * a download callback or from the bridge call itself.
     */
    private fun realPreviewFile(path: String) {
        val handler = Handler(Looper.getMainLooper())
        handler.post(PreviewFileRunnable(path))
    }



    /**
     * Returns the first clip item as text, coerced with toString. A detached fragment returns "".
     * An empty clipboard or an item with no text gives {"content":""}. The reply is built with
     * Gson, so unlike the hand-built replies it is strict JSON.
     */
    override fun getClipboardContent(mapParams: String): String {
        webPageFragment.activity ?: return ""
        val clipboard: ClipboardManager =
            webPageFragment.activity!!.application.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager

        val primaryClip = clipboard.primaryClip
        val item = primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)
        return GsonUtils.toJson(mapOf("content" to (item?.text?.toString() ?: "")))
    }

    /**
     * Replaces the primary clip with plain text and echoes the same content back as
     * {"content":...}. A detached fragment returns "".
     */
    override fun saveClipboardContent(mapParams: String): String {
        webPageFragment.activity ?: return ""
        val b =
            GsonUtils.fromJson(mapParams, SaveClipBoardEntity::class.java)
        val content: String = b.content
        val clipboard: ClipboardManager =
            webPageFragment.activity!!.application.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
        // "Label" is only the clip's description label. The clip's content is the text itself.
        val clip: ClipData = ClipData.newPlainText("Label", content)
        clipboard.setPrimaryClip(clip)
        return GsonUtils.toJson(mapOf("content" to content))
    }

    /**
     * Returns "" immediately. The popup is built later on the UI thread, full screen and anchored
     * at the bottom of the activity's decor view, and it lists the map apps that can open the
     * given point.
     */
    override fun openMapApp(mapParams: String): String {
        webPageFragment.activity ?: return ""

        val b =
            GsonUtils.fromJson(mapParams, GetLocationEntity::class.java)
        val context = webPageFragment.activity!!

        context.runOnUiThread {
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.pop_list, null)
        // Wires the list before the popup exists. The click handlers read mListPopWindow only when
        // tapped, by which time the assignment below has run.
        handleListView(contentView, b.longitude.toDouble(), b.latitude.toDouble())
        mListPopWindow =
            CustomPopWindow.PopupWindowBuilder(context).setView(contentView)
                .enableOutsideTouchableDissmiss(true).setAnimationStyle(R.style.CustomPopWindowStyle)
                .size(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)//显示大小
                .create().showAtLocation(
                    webPageFragment.activity!!.window.decorView,
                    Gravity.BOTTOM, 0, 0
                )
        }

        return ""
    }

    /**
     * A tap on empty_space closes the popup. The RecyclerView gets a vertical list of the entries
     * built by listDataWithAction.
     */
    private fun handleListView(contentView: View, longitude: Double, latitude: Double) {
        contentView.findViewById<View>(R.id.empty_space).setOnClickListener {
            mListPopWindow?.dissmiss()
        }
        val list = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(webPageFragment.activity)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        list.layoutManager = mLayoutManager

        val adapter = OpenMapAdapter()

        adapter.setData(listDataWithAction(longitude, latitude))
        list.adapter = adapter

        adapter.notifyDataSetChanged()
    }

    /**
     * Builds four entries in display order: three map apps, then a cancel entry. Each app entry
     * launches its MapUtils opener and then dismisses the popup, and cancel only dismisses it.
     */
    private fun listDataWithAction(longitude: Double, latitude: Double): List<DataWithActionBean> {
        val result = ArrayList<DataWithActionBean>()
        // LatLng takes latitude first, so the order here is the reverse of this method's
        // parameters.
        val lng = LatLng(latitude, longitude)
        result.add(DataWithActionBean("高德地图") {
            MapUtils.openGaodeMap(
                webPageFragment.activity,
                lng,
                ""
            )
            mListPopWindow?.dissmiss()
        })
        result.add(DataWithActionBean("百度地图") {
            MapUtils.openBaiduMap(
                webPageFragment.activity,
                lng,
                ""
            )
            mListPopWindow?.dissmiss()
        })
        result.add(DataWithActionBean("腾讯地图") {
            MapUtils.openTentcentMap(
                webPageFragment.activity,
                lng,
                ""
            )
            mListPopWindow?.dissmiss()
        })
        result.add(DataWithActionBean("取消") {
            mListPopWindow?.dissmiss()
        })
        return result

    }

    /**
     * Hides the soft keyboard for the hosting activity. A detached fragment does nothing.
     */
    override fun hideKeyboard(mapParams: String) {
        val activity = webPageFragment.activity ?: return
        KeyboardUtils.hideSoftInput(activity)
    }

    /**
     * "domain", "key" and "value" are all required. getString turns non-string values into text,
     * so {"value":5} is stored as "5", and a nested object is stored as its JSON text, which
     * getValueSupportObject can later return as an object.
     */
    override fun saveValue(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val domain = jsonObject.getString("domain")
        val key = jsonObject.getString("key")
        val value = jsonObject.getString("value")
        ContainerLogPrintHelper.d("saveValueTag", "存进去的值是: ${value}")

        // Each domain name gets its own SPUtils instance, so equal keys in different domains do
        // not collide.
        SPUtils.getInstance(domain).put(key, value)
    }

    /**
     * A missing key reads back as "", giving {value:""}. JSONObject.quote adds the quotes and
     * escapes characters such as " and \ inside the stored text.
     */
    override fun getValue(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val domain = jsonObject.getString("domain")
        val key = jsonObject.getString("key")
        return "{value:${JSONObject.quote(SPUtils.getInstance(domain).getString(key))}}"
    }

    /**
     * Returns the stored text unquoted when it is a JSON object, so the script receives an object,
     * and quoted otherwise. For example, stored {"a":1} gives {value:{"a":1}}, while stored hello
     * gives {value:"hello"}.
     */
    override fun getValueSupportObject(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val domain = jsonObject.getString("domain")
        val key = jsonObject.getString("key")
        val res = SPUtils.getInstance(domain).getString(key)
        if (checkJsonContentIsObject(res)) {
            return "{value:${res}}"
        }
        return "{value:${JSONObject.quote(res)}}"
    }

    /**
     * Returns true only when Gson parses the text as a map and it does not also parse as a list.
     * For example, {"a":1} gives true. Plain text such as hello, or "[1]", fails the map parse and
     * gives false. An empty string makes Gson return null, which also gives false.
     */
    private fun checkJsonContentIsObject(res: String): Boolean {
        ContainerLogPrintHelper.d("saveValueTag", "取出来的值是: $res")
        var isObjectRes = false
        var targetMap: Map<*, *>? = null
        var targetList: List<*>? = null
        try {
            targetMap = GsonUtils.fromJson<Map<*, *>>(res, Map::class.java)
        } catch (e: Exception) {

        }
        if (targetMap == null) {
            ContainerLogPrintHelper.d("saveValueTag", "不能正常在换成map")
            return false//不能转成map时，当做是字符串
        }
        try {
            targetList = GsonUtils.fromJson<List<*>>(res, List::class.java)
        } catch (e: Exception) {

        }
        isObjectRes = !(targetList != null)
        return isObjectRes
    }

    /**
     * Reads the value before removing it, so the reply carries what was deleted. A missing key
     * gives {value:""}.
     */
    override fun removeValueFor(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val domain = jsonObject.getString("domain")
        val key = jsonObject.getString("key")
        val value = SPUtils.getInstance(domain).getString(key)
        SPUtils.getInstance(domain).remove(key)
        return "{value:${JSONObject.quote(value)}}"
    }

    /**
     * Logs the entry count before and after clearing. All three getInstance calls name the same
     * domain, so the "after" count shows the cleared store.
     */
    override fun clearDomain(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val domain = jsonObject.getString("domain")
        val before = SPUtils.getInstance(domain)
        ContainerLogPrintHelper.d("clearDomain", "before-${before.all.size}")
        SPUtils.getInstance(domain).clear()
        val after = SPUtils.getInstance(domain)
        ContainerLogPrintHelper.d("clearDomain", "after-${after.all.size}")
    }

    /**
     * All three fields are optional and default to "". The native video page receives them through
     * NativePlayVideoBean.
     */
    override fun playVideo(mapParams: String) {
        if (webPageFragment.context == null) {
            return
        }
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val name = jsonObject.optString("name") ?: ""
        val url = jsonObject.optString("url") ?: ""
        val coverImage = jsonObject.optString("coverImage") ?: ""
        PageRouter.openPageByUrl(
            RouterConst.NATIVE_PAGE_URL,
            PageRouter.generateParamMap(
                NativePageRegister.PrePageName.NATIVE_PLAY_VIDEO.name,
                NativePlayVideoBean(name, url, coverImage)
            )
        )
    }

    /**
     * Requests the camera permission and hands ScanCodeAction to PermissionUtil. The lambda shows
     * a long toast saying camera permission was refused.
     */
    override fun scanCode(mapParams: String) {
        if (webPageFragment.context == null) {
            return
        }
        val permissions =
            listOf(Manifest.permission.CAMERA)
        PermissionUtil.callPermissionApply(permissions, ScanCodeAction) {
            Toast.makeText(webPageFragment.requireContext(), "相机权限被拒绝", Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun sendRequest(mapParams: String) {
        sendRequest()
    }

    /**
     * Exits the whole app, not just this page. mapParams is not used.
     */
    override fun exitApp(mapParams: String) {
        AppUtils.exitApp()
    }

    /**
     * "image" is required and is passed to FileSaveUtil as base64 text. The resulting path is
     * posted on ON_FILE_DOWNLOAD_SUCC and also returned as {path:'...'}, a single-quoted script
     * literal.
     */
    override fun savePhoto(mapParams: String): String {
        if (webPageFragment.context == null) {
            return ""
        }
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val imgBase64 = jsonObject.getString("image")
        val path =
            FileSaveUtil.saveImg(webPageFragment.requireContext(), imgBase64)
        LiveDataBus.get().getAliveOwnerChannel<String>(LiveDataConst.ON_FILE_DOWNLOAD_SUCC)
            .postValue(path.toString())
        return "{path:'${path}'}"
    }

    /**
     * "start" and "images" are required. Each array element is turned into text, so
     * {"start":1,"images":["a","b"]} opens the browser at index 1 over [a, b].
     */
    override fun imageBrowser(mapParams: String) {
        if (webPageFragment.activity == null) {
            return
        }
        val baseActivity = webPageFragment.activity as BaseActivity
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val start = jsonObject.getInt("start")
        val imagesArray = jsonObject.getJSONArray("images")
        val images = ArrayList<String>()
        for (i in 0 until imagesArray.length()) {
            images.add(imagesArray.get(i).toString())
        }
        baseActivity.showImageBrowser(start, images)
    }

    /**
     * optBoolean gives false when "isBlock" is missing, so a call without the key clears any
     * earlier block.
     */
    override fun shouldBlockPopGesture(mapParams: String) {
        if (webPageFragment.activity == null) {
            return
        }
        val baseActivity = webPageFragment.activity as BaseActivity
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        baseActivity.isBlock = jsonObject.optBoolean("isBlock")
    }

    /**
     * The first pass only checks that some NativeWebViewActivity has exactly this url. If none has
     * it, nothing is closed.
     */
    override fun popBackTo(mapParams: String) {
        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val url = jsonObject.getString("url")

        var shouldPopTo = false

        for (item in ActivityStackUtil.getCurrentStack()) {
            if (item is NativeWebViewActivity) {
                if (item.url == url) {
                    shouldPopTo = true
                }
            }
        }

        if (!shouldPopTo) {
            return
        }

        // Finishes web-view activities in the order getCurrentStack returns them and stops at the
        // first one whose url matches. Other activity types are neither finished nor stopped at.
        // For example, with the list [C(c), B(b), A(a)] and url b, only C is finished. The pages
        // above the target close only if the list runs from the top of the stack downward.
        for (item in ActivityStackUtil.getCurrentStack()) {
            if (item is NativeWebViewActivity) {
                if (item.url != url) {
                    item.finish()
                } else {
                    return
                }

            }
        }
    }

    /**
     * Forwards to the host. mapParams is not passed on.
     */
    override fun popRoot(mapParams: String) {
        nativeSpecialActions?.popRoot()
    }

    /**
     * Parses the same JSON twice: once as a raw map to read "header" (absent gives an empty map),
     * and once into UploadBean. When CommConst.isImage returns non-null, the file is compressed
     * first and the compressed path is uploaded instead. Both callbacks go straight to
     * FileUploadUtil.
     */
    override fun upload(
        mapParams: String,
        succCallback: (path: String, fileId: String, fileSize: Long) -> Unit,
        failCallback: (desc: String) -> Unit,
    ) {
        ContainerLogPrintHelper.d("uploadTag", "" + mapParams)
        val mapParamsTmp = GsonUtils.fromJson(mapParams, Map::class.java)
        val header = mapParamsTmp.get("header")
        val headerTmp: Map<String, String> = header as Map<String, String>? ?: emptyMap()
        val b = GsonUtils.fromJson(mapParams, UploadBean::class.java)
        val pathTmp = b.path
        val path: String = if (CommConst.isImage(pathTmp) != null) {
            ImgUtil.compressImg(pathTmp)
        } else {
            pathTmp
        }
        val url = b.url
        // Looks up literal keys in the params map. "watermarkParameter.text" below is a single key
        // containing a dot, not a nested path. A missing key gives "".
        var objKey = (b.params["objectName"] as String?) ?: ""
        // A missing fileKey makes the multipart field name "file".
        val fileKey = b.fileKey ?: "file"
        var watermarkText = (b.params["watermarkParameter.text"] as String?) ?: ""
        FileUploadUtil.uploadFile(
            url,
            objKey,
            path,
            fileKey,
            watermarkText,
            headerTmp,
            succCallback,
            failCallback
        )

    }

    /**
     * Accepts an extension with or without a leading dot. For example, ".pdf" and "pdf" both
     * become application/pdf. An empty or unknown extension allows any type. The result returns to
     * the fragment under OPEN_FILE_CHOOSER_REQUEST_CODE.
     */
    override fun selectLocalFile(mapParams: String) {
        if (webPageFragment.activity == null) {
            return
        }
        val baseActivity = webPageFragment.activity as BaseActivity

        if (!isJsonData(mapParams)) {
            return
        }
        val jsonObject = JSONObject(mapParams)
        val fileExtension = jsonObject.optString("fileExtension") ?: ""
        val intent = Intent(
            webPageFragment.activity,
            FilePickerActivity::class.java
        )
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (TextUtils.isEmpty(fileExtension)) {
            intent.type = "*/*"//无类型限制
        } else {
            intent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.removePrefix(".")) ?: "*/*"
        }
        webPageFragment.startActivityForResult(intent, CommConst.OPEN_FILE_CHOOSER_REQUEST_CODE)
    }

    /**
     * "url" must be present, because get throws otherwise. An explicit JSON null becomes the text
     * "null", which passes the empty check. Files go to ume/download on external storage.
     */
    override fun download(mapParam: String) {
        if (webPageFragment.activity == null) {
            return
        }
        val baseActivity = webPageFragment.activity as BaseActivity
        if (!isJsonData(mapParam)) {
            return
        }

        val downloadDir: File =
            File(Environment.getExternalStorageDirectory().absolutePath + "/ume/download")
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        val jsonObject = JSONObject(mapParam)
        val url = jsonObject.get("url").toString()
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("下载地址无效")
            return
        }

        // If DownloadUtil.get() returns null, nothing is downloaded and no message is shown.
        DownloadUtil.get()?.download(url, downloadDir.getAbsolutePath(), JsCallJavaDelegateDownloadListener())

    }

    /**
     * "radius" is optional text. The native map page is opened and the method returns "" at once.
     */
    override fun locationMapSelect(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val radius = jsonObject.optString("radius") ?: ""

        PageRouter.openPageByUrl(
            RouterConst.NATIVE_PAGE_URL,
            PageRouter.generateParamMap(
                NativePageRegister.PrePageName.NATIVE_MAP_SELECTED_POINT.name,
                SelectMapPointBean(
                    radius,
                )
            )
        )
        return ""
    }

    /**
     * Opens the url with ACTION_VIEW from the first activity in ActivityStackUtil's list rather
     * than from the fragment's own activity. A missing url becomes "".
     */
    override fun openBrowser(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val url = jsonObject.optString("url")
        val uri: Uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)// 系统默认浏览器来打开网址
        val currentStack = ActivityStackUtil.getCurrentStack()
        val activity: Activity? = currentStack[0]
        if (activity != null) {
            activity.startActivity(intent)
        }
        return ""
    }

    /**
     * A missing "auto" gives false, which turns the fragment's keyboard adaption off.
     */
    override fun updateKeyboardAutoAdaption(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val auto = jsonObject.optBoolean("auto")
        webPageFragment.setIfKeyboardAutoAdaption(auto)
        return ""
    }

    /**
     * Forwards to the host and always returns null, dropping whatever the host returns. The
     * forwarding methods below follow the same pattern.
     */
    override fun callAppUpdate(mapString: String): Any? {
        nativeSpecialActions?.callAppUpdate(mapString)
        return null
    }

    override fun loginTiPhone(
        mapString: String,
        success: (String) -> Unit,
        failed: (String) -> Unit
    ): Any? {
        nativeSpecialActions?.loginTiPhone(mapString, success, failed)
        return null
    }

    /**
     * The script-side name logoutTiPhone maps to the host's loginOutTiPhone.
     */
    override fun logoutTiPhone(mapParams: String): Any? {
        nativeSpecialActions?.loginOutTiPhone(mapParams)
        return null
    }

    override fun callTiPhone(mapParams: String): Any? {
        nativeSpecialActions?.callTiPhone(mapParams)
        return null
    }

    override fun hangupTiPhone(mapParams: String): Any? {
        nativeSpecialActions?.hangupTiPhone(mapParams)
        return null
    }

    /**
     * Location counts as granted only when both the fine and the coarse permission are held.
     * Notifications depend on the app's notification setting and give false when the fragment is
     * detached. Photo checks READ_EXTERNAL_STORAGE. An id matching none of the four cases gives
     * false. The reply echoes the id together with the result.
     */
    override fun judgeHasPermission(mapParams: String): String {
        if (!isJsonData(mapParams)) {
            return ""
        }
        val jsonObject = JSONObject(mapParams)
        val permissionId = jsonObject.optInt("permissionId")
        val result = if (permissionId == PermissionEnum.LOCATION.value) {
            PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        } else if (permissionId == PermissionEnum.NOTIFICATION.value) {
            val notificationManager =
                webPageFragment.activity?.let { NotificationManagerCompat.from(it) }
            notificationManager?.areNotificationsEnabled() ?: false
        } else if (permissionId == PermissionEnum.CAMERA.value) {
            PermissionUtils.isGranted(Manifest.permission.CAMERA)
        } else if (permissionId == PermissionEnum.PHOTO.value) {
            PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            false
        }
        return GsonUtils.toJson(JudgePermissionResult(permissionId, result))
    }

    /**
     * Opens the system settings page for this app's details. mapParams is not used.
     */
    override fun openSysSetting(mapParams: String) {
        AppUtils.launchAppDetailsSettings()
    }

    /**
     * "data" is a comma-separated list of byte values from 0 to 255, written to a new file in the
     * cache directory. For example, "1, 2, 255" becomes the three bytes 1, 2 and -1 as signed
     * values.
     */
    override fun saveData(mapParam: String): String {
        if (!isJsonData(mapParam)) {
            return ""
        }
        val downloadDir: File =
            File(ContextDep.context().cacheDir.toString() + "/ume/byteDataFile")
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }

        val jsonObject = JSONObject(mapParam)
        val url = jsonObject.get("data").toString()
        val name = jsonObject.optString("name", "_default.png")

        // Prefixing the current time in milliseconds keeps repeated saves with the same name
        // apart. The default name gives "<millis>_default.png".
        val newPath = downloadDir.absolutePath + "/" + System.currentTimeMillis() + name
        val desFile = File(newPath)
        // Returns "" when the canonical path of the new file does not sit directly under the
        // canonical path of downloadDir. A name such as "/../x" resolves outside the directory and
        // is refused.
        if (!desFile.canonicalPath.startsWith(downloadDir.canonicalPath + File.separator)) {
            return ""
        }
        val arrays = url.split(",")
        var bytesData = ByteArray(1024)
        try {
            val parsedData = ByteArray(arrays.size)
            // toUByte accepts only whole numbers from 0 to 255, and each value is stored as its
            // signed byte. A value such as 256, -1 or abc throws, and the method then returns "".
            arrays.forEachIndexed { index, it -> parsedData[index] = it.trim().toUByte().toByte() }
            bytesData = parsedData

        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        // append is false, so any existing file is overwritten, and true asks for the channel to
        // be forced to storage.
        FileIOUtils.writeFileFromBytesByChannel(desFile, bytesData.copyOf(bytesData.size), false, true)

        return GsonUtils.toJson(SaveDataBean(desFile.absolutePath))
    }

    /**
     * Returns "" when no host is registered. Otherwise the host's object is serialized with Gson,
     * and the default null becomes the text "null".
     */
    override fun getUserInfo(mapParams: String): String {
        val action = nativeSpecialActions ?: return ""
        return GsonUtils.toJson(action.getUserInfo())
    }

    /**
     * Passes the request to the fragment's javaCallFlutterDelegate. There is no mapParams.
     */
    override fun needLogin() {
        webPageFragment.javaCallFlutterDelegate.needLogin()
    }

    /**
     * 唤醒微信支付
     */
    fun requestWxPay(mapParams: String) {
        // Not an interface override. The host's return value is dropped, as in the share and
        // mini-program forwards below.
        nativeSpecialActions?.requestWxPay(mapParams)
    }

    /**
     * 唤醒微信分享
     */
    fun webpageShareToWx(mapParams: String) {
        nativeSpecialActions?.webpageShareToWx(mapParams)
    }

    fun textShareToWx(mapParams: String) {
        nativeSpecialActions?.textShareToWx(mapParams)
    }

    fun imageShareToWx(mapParams: String) {
        nativeSpecialActions?.imageShareToWx(mapParams)
    }

    /**
     * 唤醒微信小程序
     */
    fun openWxMiniProgram(mapParams: String) {
        nativeSpecialActions?.openWxMiniProgram(mapParams)
    }

    /**
     * A missing "appId" becomes "". JsonUtils.getBoolean returns false for a missing or unreadable
     * "isRelease".
     */
    override fun initMessagePush(mapParams: String) {
        nativeSpecialActions?.initMessagePush(
            JsonUtils.getString(mapParams, "appId") ?: "",
            JsonUtils.getBoolean(mapParams, "isRelease")
        )
    }

    override fun bindMessageUser(mapParams: String) {
        // Missing fields are sent to the host as empty strings.
        nativeSpecialActions?.bindMessageUser(
            JsonUtils.getString(mapParams, "userId") ?: "",
            JsonUtils.getString(mapParams, "bizType") ?: "",
            JsonUtils.getString(mapParams, "token") ?: ""
        )
    }

    override fun unBindMessageUser(mapParams: String) {
        nativeSpecialActions?.unBindMessageUser()
    }

    /**
     * Every field has a default, so Kotlin generates a no-argument constructor and Gson keeps
     * these values for absent keys. maxCount is text and is parsed in openPhoto.
     */
    data class OpenPhotoParamBean(
        val type: String = "",
        val maxCount: String = "",
        var quality: String = "low",//用tag来表示原图还是压缩图
        val videoMaxSecond: Int = 20
    )

    /**
     * Same default-keeping rule as OpenPhotoParamBean. videoMaxSecond is 20 when absent.
     */
    data class OpenCameraParamBean(
        val type: String = "",
        val quality: String = "",
        val videoMaxSecond: Int = 20
    )

    private fun sendRequest() {}

    /**
     * Each field is computed once, when the bean is constructed. Gson serializes these property
     * names as the keys of the getDeviceInfo reply.
     */
    class DeviceInfoBean {
        var isPhysicalDevice = !isEmulator()
        var identifierForVendor = getAndroidId()
        var localizedModel: String = Build.BRAND
        var systemName = "android"
        var model: String? = Build.MODEL
        var systemVersion: String = Build.VERSION.RELEASE

        /**
         * Returns "" when reading ANDROID_ID throws.
         */
        fun getAndroidId(): String {
            var androidId = ""
            try {
                androidId =
                    Settings.Secure.getString(
                        ContextDep.context().contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
            } catch (e: Exception) {

            }
            return androidId
        }

        /**
         * Returns true when any build property matches one of the listed markers. && binds tighter
         * than ||, so the first clause needs both the brand and the device to start with
         * "generic".
         */
        fun isEmulator(): Boolean {
            return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith(
                "generic"
            ) || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains(
                "ranchu"
            ) || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains(
                "Android SDK built for x86"
            ) || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains(
                "google_sdk"
            ) || Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains(
                "vbox86p"
            ) || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains("simulator")
        }
    }
}
