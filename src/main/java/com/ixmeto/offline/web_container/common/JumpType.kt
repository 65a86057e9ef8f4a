/*
 * Defines two JumpLinkHelper.JumpTypeListener objects that choose how a link is handled by its URL
 * scheme. http, https and file links load in the current WebView or in a new native web page, and
 * flutter links open a Flutter page through PageRouter. Each listener drops any jump that arrives
 * within 1000 ms of its own last accepted one, tracked in its own timestamp field. Because
 * JumpType is a singleton, those timestamps are shared across the whole process.
 */
package com.ixmeto.offline.web_container.common

import android.net.Uri
import com.blankj.utilcode.util.LogUtils
import com.braranor.web_container.bean.NativeWebViewBean
import com.braranor.web_container.commu.JumpLinkHelper
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.core.WebPageStyle
import com.braranor.web_container.inters.JsCallJavaActions
import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter
import java.util.LinkedHashMap
import com.braranor.web_container.router.RouterConst

/**
 * 自定义一些跳转链接的类型处理
 * */
object JumpType {
    val OPEN_NEW_WEB_PAGE = object : JumpLinkHelper.JumpTypeListener {
        // Matching uses the scheme alone, and authority is not checked.
        override fun isForType(scheme: String, authority: String): Boolean {
            return scheme == "http" || scheme == "https" || scheme == "file"
        }

        override fun onJump(
            ctx: WebPageFragment,
            url: String,
            authority: String,
            path: String,
            action: JsCallJavaActions,
            needNewPage: Boolean
        ): Boolean {
            //禁止短时间内多重启动同样的页面
            val currentTimeMillis = System.currentTimeMillis()
            var result: Boolean = false
            // For example, if a jump is accepted at 5000 ms, a call at 5800 or 6000 is dropped and
            // returns false, but one at 6001 passes. The timestamp changes only when a call is
            // accepted.
            if (currentTimeMillis - lastOpenNativeTime > 1000) {
                lastOpenNativeTime = currentTimeMillis
                //跳转到目标地址
                result = true
                // If needNewPage is false, the fragment's WebView loads url. Otherwise a native
                // page opens with a NATIVE_WEB_VIEW bean in NAVIGATION style. In both cases result
                // is true, whatever openPageByUrl returns.
                if (!needNewPage) {
                    //在当前WebView页内跳转
                    ctx.getWebView().loadUrl(url)
                } else {
                    PageRouter.openPageByUrl(
                        RouterConst.NATIVE_PAGE_URL,
                        PageRouter.generateParamMap(
                            NativePageRegister.PrePageName.NATIVE_WEB_VIEW.name,
                            NativeWebViewBean(
                                "來自JS的跳轉請求",
                                url,
                                WebPageStyle.NAVIGATION.value
                            )
                        )
                    )
                }
            } else {
                //拦截相同的启动方式
                LogUtils.d("JumpType", "发现短时间内多重启动逻辑")
            }
            return result
        }

        override val name = "OPEN_NEW_WEB_PAGE"
    }


    /**
     * These hold the last accepted jump time in milliseconds. They start at 0, so the first jump
     * of each type always passes the throttle.
     */
    private var lastOpenFlutterTime: Long = 0
    private var lastOpenNativeTime: Long = 0

    val JUMP_FLUTTER = object : JumpLinkHelper.JumpTypeListener {
        override fun isForType(scheme: String, authority: String): Boolean {
            return scheme == "flutter"
        }

        override fun onJump(
            ctx: WebPageFragment,
            url: String,
            authority: String,
            path: String,
            action: JsCallJavaActions,
            needNewPage: Boolean
        ): Boolean {
            var result: Boolean = false
            val targetPage = "$authority$path"
            LogUtils.d("JumpTypeFlutter", "targetPage:$targetPage")
            //尝试跳转到目标地址
            //使用Map<String,String>
            val flutterParams = run {
                val flutterParams = LinkedHashMap<String, String>()
                // Copies every query parameter into an insertion-ordered string map; for example,
                // ?id=3&tab=x gives {id=3, tab=x}. For a repeated key only its first value is
                // kept, and a null value becomes an empty string.
                Uri.parse(url).queryParameterNames?.forEach { key ->
                    val value = Uri.parse(url).getQueryParameter(key) ?: ""
                    LogUtils.d("JumpTypeFlutter", "读取到参数:$key -> $value")
                    flutterParams[key] = value
                }
                flutterParams
            }
            //禁止短时间内多重启动同样的Activity
            val currentTimeMillis = System.currentTimeMillis()
            // Parameters are parsed before this check, so dropped calls still log them. Unlike
            // OPEN_NEW_WEB_PAGE, the result here is PageRouter's own answer.
            if (currentTimeMillis - lastOpenFlutterTime > 1000) {
                lastOpenFlutterTime = currentTimeMillis
                //跳转到目标地址
                result = PageRouter.openPageByUrl(targetPage, flutterParams)
            } else {
                //拦截相同的启动方式
                LogUtils.d("JumpType", "发现短时间内多重启动逻辑")
            }

            return result
        }

        override val name = "JUMP_FLUTTER"
    }
}
