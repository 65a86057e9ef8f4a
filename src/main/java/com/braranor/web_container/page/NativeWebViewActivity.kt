/*
 * Hosts a WebPageFragment for a URL or HTML content taken from the launching intent. That comes
 * either from a scanned URL or from a JSON jump parameter that also sets the status bar tone and
 * whether back is disabled. A back press goes first to the image browser, then to a double-press
 * app exit, the page script or the fragment. Finishing calls completePages, which tidies the stack
 * and may open the splash screen.
 */
package com.braranor.web_container.page

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.offline.function.commlib.R
import com.talderex.lib_offline_res_match.context.ContextDep
import com.braranor.web_container.base.BaseActivity
import com.braranor.web_container.bean.NativeWebViewBean
import com.braranor.web_container.core.ContainerLogPrintHelper
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.core.WebPageStyle
import com.braranor.web_container.util.ActivityStackUtil
import com.braranor.web_container.view.MyViewPagerFixed
import com.braranor.web_container.router.RouterConst

class NativeWebViewActivity : BaseActivity() {

    /**
     * When true, back never closes this page. It shows a hint and exits the whole app on a quick
     * second press.
     */
    private var disablePopGesture = false
    lateinit var url: String

    /**
     * Same condition as url: onBack checks it is set, as readIntent may have returned early.
     */
    lateinit var webPageFragment: WebPageFragment
        private set

    private var statueBarDark = true

    /**
     * The view is inflated once with the context from ContextDep and reused for every exit hint
     * toast.
     */
    private val toastView: View by lazy {
        LayoutInflater.from(ContextDep.context()).inflate(R.layout.toast_custom_main, null)
    }

    companion object {
        /**
         * While this is 0, completePages returns at once.
         */
        var appStartupRecord: Int = 0
    }

    /**
     * Views are looked up on first use, which happens on every back press through onBack.
     */
    private val imageBrowserDelegate: ImageBrowserDelegate by lazy {
        val viewPager = findViewById<MyViewPagerFixed>(R.id.view_pager)
        val tvTag = findViewById<TextView>(R.id.tv_tag)
        val clImgBrowser = findViewById<ConstraintLayout>(R.id.cl_img_browner)
        ImageBrowserDelegate(viewPager, tvTag, clImgBrowser, this)
    }

    override fun showImageBrowser(position: Int, images: List<String>) {
        return imageBrowserDelegate.show(position, images)
    }

    override fun getLayoutId(): Int = R.layout.activity_native_webview

    /**
     * The layout is set here as well as being returned from getLayoutId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_webview)

    }


    override fun initData() {
        readIntent()
    }

    override fun initView() {

        ImmersionBar.with(this).statusBarColor(R.color.transparent)
            .statusBarDarkFont(true).init()
    }

    private fun addWebFragment(url: String?, style: Int, htmlContent: String = "") {
        val realUrl = url?:"about:blank"
        webPageFragment = WebPageFragment(realUrl, style, htmlContent)
        showFragment(webPageFragment, R.id.fl_frag)
    }

    private fun readIntent() {
        val bundle = intent.extras ?: return
        var jumpParamsStr: String? = null
        var urlFromScanActivity = ""

        jumpParamsStr = bundle.getString(RouterConst.NATIVE_JUMP_PARAM)
        // No jump parameter means the scan path, where the URL defaults to an empty string and the
        // page uses the navigation style.
        if (jumpParamsStr == null) {
            urlFromScanActivity = bundle.getString("urlFromScanActivity", "")
            url = urlFromScanActivity
            addWebFragment(urlFromScanActivity,WebPageStyle.NAVIGATION.value)
            return
        }

        // Unparseable JSON returns early, leaving url and webPageFragment unset and the status bar
        // and back flags at their defaults.
        val jumpBean: NativeWebViewBean = NativeWebViewBean.parse(jumpParamsStr) ?: return

        statueBarDark = jumpBean.statueBarDark


        // 定制化1:禁用手势返回

        disablePopGesture = jumpBean.disablePopGesture

        url = jumpBean.url

        addWebFragment(jumpBean.url, jumpBean.style,jumpBean.htmlContent)
    }

    override fun initListener() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each resume reapplies the status bar tone from the jump parameter, replacing the dark font
     * that initView set.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).statusBarColor(R.color.transparent)
            .statusBarDarkFont(statueBarDark).init()
    }

    // 上次提示再按一次退出的时间
    private var time: Long = 0


    override fun onBack(): Boolean {
        // An open image browser is closed first and consumes the press.
        if (imageBrowserDelegate.hide()) return true
        if (disablePopGesture) {
            // For example, presses at 0 ms and 1500 ms both show the toast, but a press 800 ms
            // after the last toast exits the app.
            if (System.currentTimeMillis() - time > 1000) {
                ToastUtils.make().show(toastView)
                time = System.currentTimeMillis()
            } else {
                AppUtils.exitApp()
            }
            return true
        } else {
            ContainerLogPrintHelper.d(
                "isBlockTag", "isBlock->" + isBlock + " " +
                        "\n " +
                        "如果是true，back事件交由H5自行处理,否则直接finish"
            )
            // When isBlock is set, the press is handed to the page script through blockCallbackId
            // and the activity stays open.
            if (isBlock) {
                webPageFragment.javaCallJsCallback(blockCallbackId)
            } else {
                //处理原生容器页面内部的返回事件
                if (!this::webPageFragment.isInitialized || !webPageFragment.onBack()) {
                    finish()

                    completePages("onBack")
                }
            }
        }
        return true
    }

    fun completePages(tag: String) {
        if (appStartupRecord == 0) return
        ContainerLogPrintHelper.d("completePages","tag:->$tag")

        val stacks: List<Activity> = ActivityStackUtil.getCurrentStack()
        val mainActivityClz: Class<*>? = PageConfig.mainActivityClz
        val splashActivityClz: Class<*>? = PageConfig.splashActivity

        // Both PageConfig classes must be set, or nothing on the stack is changed.
        if (null == mainActivityClz || null == splashActivityClz) return

        var containMain = false
        // Activities of the push plugin's route class are closed without animation, while the main
        // activity only sets containMain.
        for (activity in stacks) {

            ContainerLogPrintHelper.d("completePages","当前-${activity::class.java.name} -- 对比目标 ${mainActivityClz.name}")
            if (activity::class.java.name == mainActivityClz.name) {
                containMain = true
                continue
            }
            if( activity::class.java.name == "com.ixmeto.xs_push_plugin.route.RouteActivity"){
                activity.finish()
                activity.overridePendingTransition(0,0)
            }
        }

        // With no main activity on the stack, the splash activity class is launched with no
        // transition animation.
        if(!containMain){
            ContainerLogPrintHelper.d("completePages","不包含mainActivity, 启动SplashActivity")
            startActivity(Intent(this,splashActivityClz))
            this.overridePendingTransition(0,0)
        }else{

            ContainerLogPrintHelper.d("completePages","包含mainActivity, 无需打开SplashActivity")
        }

    }

}
