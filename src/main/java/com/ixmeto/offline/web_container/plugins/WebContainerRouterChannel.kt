/*
 * Bridges a Flutter method channel to native web-view pages. Flutter calls open, close and
 * register methods here, and this class answers through the same channel. A plain open routes
 * straight to the native web-view page with a NativeWebViewBean. A dynamic open first downloads
 * the HTML and parses it with jsoup. It sends each element matched by a selector to Flutter for
 * rewriting, then opens the page with the edited document after the last reply.
 */
package com.ixmeto.offline.web_container.plugins

import android.util.Log

import com.blankj.utilcode.util.ActivityUtils
import com.talderex.lib_offline_res_match.util.Https
import com.braranor.web_container.bean.NativeWebViewBean
import com.braranor.web_container.core.WebPageFragment
import com.braranor.web_container.page.NativeWebViewActivity
import com.braranor.web_container.router.NativePageRegister
import com.braranor.web_container.router.PageRouter

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.IOException

import okhttp3.Request
import okhttp3.Response

import org.jsoup.Jsoup
import org.jsoup.nodes.Attributes
import org.jsoup.select.Elements
import com.braranor.web_container.router.RouterConst

/**
 * Constructing an instance binds it as the handler at once. A second instance built with the same
 * messenger and channel name would replace this one as handler.
 */
class WebContainerRouterChannel(messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {

    companion object {
        /**
         * Channel name; the Flutter side must use the same string or no calls arrive here.
         */
        const val pluginTag = "xs.flutter.plugin/web_container_page_router"
        const val tag = "WebContainerRouter"

    }

    lateinit var channel: MethodChannel

    init {
        channel = MethodChannel(messenger, pluginTag)
        channel.setMethodCallHandler(this)
    }


    /**
     * Unbinds the handler so incoming calls are no longer routed here; the channel field itself
     * stays set.
     */
    fun detach() {
        channel.setMethodCallHandler(null)
    }

    /**
     * Every handled method answers success (null) once its work is started, so Flutter-side awaits
     * complete; unknown methods get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "openPage" -> {
                (call.arguments as Map<String, String>).apply {
                    // A missing url falls back to an empty string, but style has no fallback and
                    // must arrive as an int.
                    val url = this["url"] as String? ?: ""
                    val style = this["style"] as Int
                    // statusBarStyle 1, which is also the default, maps to statueBarDark = true;
                    // for example, 0 gives false.
                    val statusBarStyle = this["statusBarStyle"] as Int? ?: 1
                    val disablePopGesture = this["disablePopGesture"] as Boolean? ?: false
                    Log.d(tag, "打开页面->url=${url} style=${style}")
                    // Opens the native web-view page by its registered page name, passing the url
                    // without downloading anything first.
                    PageRouter.openPageByUrl(
                        RouterConst.NATIVE_PAGE_URL, PageRouter.generateParamMap(
                            NativePageRegister.PrePageName.NATIVE_WEB_VIEW.name,
                            NativeWebViewBean("来自Flutter的独立页面跳转", url, style, disablePopGesture = disablePopGesture, statueBarDark = statusBarStyle == 1//flutter stauts_bar_brightness
                            )
                        )
                    )


                }

            }
            "openDynamicPage" -> {
                (call.arguments as Map<String, String>).apply {
                    val url = this["url"] as String? ?: ""
                    val style = this["style"] as Int
                    val jqSelector = this["jqSelector"] as String? ?: ""
                    val statusBarStyle = this["statusBarStyle"] as Int? ?: 1
                    Log.d(tag, "url=${url} style=${style} jqSelector=${jqSelector}")


                    // The lambda runs only when the download succeeds; on failure nothing is
                    // opened and no element is sent to Flutter.
                    getHtmlFileContent(url) {

                        //根据 jqSelector选出标签节点：jsoup解析原生html，通过method方式交给flutter修改
                        val htmlContent = it
                        // doc is shared by every reply below, which edit its elements in place.
                        // openEditedPage serialises it only when called, so it holds all edits
                        // applied by then.
                        val doc = Jsoup.parse(htmlContent)
                        val links =
                            doc.select(jqSelector) as Elements//标签顺序按照  htmlContent 顺序排序
                        Log.d(tag, "根据 jqSelector获得的元素有${links.size}个")
                        // Kept as a lambda so both the no-match path and the last reply open the
                        // same page, with doc.toString() taken at call time rather than now.
                        val openEditedPage = {
                            PageRouter.openPageByUrl(
                                RouterConst.NATIVE_PAGE_URL, PageRouter.generateParamMap(
                                    NativePageRegister.PrePageName.NATIVE_WEB_VIEW.name,
                                    NativeWebViewBean(
                                        "来自Flutter的独立页面跳转",
                                        url,
                                        style,
                                        doc.toString(),
                                        statueBarDark = statusBarStyle == 1
                                    )
                                )
                            )
                        }
                        // 没有选中的元素：没有要Flutter修改的，直接打开下载的页面
                        if (links.isEmpty()) openEditedPage()
                        links.forEachIndexed { index, element ->

                            //第2步，提取指定原生标签元素，并传递给flutter

                            val tagName = element.tagName()
                            // Only the first child node is sent. For <p>Hi<b>x</b></p> the text is
                            // "Hi"; if the first child is an element, its HTML is sent instead.
                            val text =
                                if (element.childNodeSize() > 0) element.childNode(0).toString() else ""
                            val attribute = element.attributes()
                            // True only for the last index; with zero matches the loop never runs,
                            // Flutter is never called and the page opened above is the downloaded one.
                            val needFinish =
                                index == links.size - 1 //最后一个元素处理完成后打开页面
                            Log.d(
                                tag,
                                "开始替换,原本的节点是：tagName:${tagName} ||  text:${text}  || attribute:${attribute}"
                            )
                            val callParam = HashMap<String, Any>()
                            callParam["tagName"] = tagName.toString()
                            callParam["text"] = text.toString()

                            val attributeMap = HashMap<String, String>()
                            // Copied into a plain HashMap so the channel codec can encode the
                            // attributes as a map.
                            for (it in attribute.asList()) {
                                attributeMap[it.key] = it.value
                            }
                            callParam["attributes"] = attributeMap

                            //调用flutter自定义匹配
                            Log.d(tag, "kt->调用htmlReplaceAction")
                            // One call per matched element, in document order; the delete flag
                            // marks the call for the last element.
                            channel.invokeMethod(
                                "htmlReplaceAction",
                                mapOf("url" to url, "element" to callParam, "delete" to needFinish),
                                object : MethodChannel.Result {
                                    override fun success(result: Any?) {
                                        // Flutter must reply with a map holding tagName, text and
                                        // attributes; these casts assume exactly those types.
                                        val resultObj = result as HashMap<*, *>
                                        Log.d(tag, "kt->接收到来自flutter的转化规则 $result")
                                        //修改属性
                                        val tagName = resultObj["tagName"] as String
                                        val text = resultObj["text"] as String

                                        val attributeMapCall =
                                            resultObj["attributes"] as HashMap<String, String?>
                                        val attributes = Attributes()
                                        for (entry in attributeMapCall) {
                                            //若出现key相同的键值对，add并不会覆盖，不适合直接增加指定属性
                                            attributes.add(
                                                entry.key,
                                                entry.value ?: ""
                                            )//没有使用 put
                                        }

                                        element.tagName(tagName)
                                        // text() replaces all children with a single text node, so
                                        // any nested markup inside the element is dropped.
                                        element.text(text)
                                        // Returned attributes are merged in: keys Flutter returns
                                        // overwrite the element's values, and attributes the
                                        // element already had but Flutter left out stay.
                                        element.attributes().addAll(attributes)

                                        Log.d(tag, "更换之后，整个html的内容是:${doc}")
                                        Log.d(
                                            "obtainTag",
                                            "第3步，将指定元素替换掉，替换之后的html内容是： \n ${doc}"
                                        )
                                        // Only the reply for the last index opens the page;
                                        // earlier replies just edit doc.
                                        if (needFinish) {
                                            openEditedPage()
                                        }

                                    }

                                    // error and notImplemented only log, leaving that element
                                    // unchanged; when this is the last element, the page is not
                                    // opened.
                                    override fun error(
                                        errorCode: String?,
                                        errorMessage: String?,
                                        errorDetails: Any?
                                    ) {
                                        Log.d(
                                            tag,
                                            "kt->error ${errorCode} - errorMessage:${errorMessage} || errorDetails:${errorDetails}"
                                        )
                                    }

                                    override fun notImplemented() {
                                        Log.d(tag, "kt->notImplemented")

                                    }

                                })

                        }//links.each
                    }//getHtmlFileContent
                }//call.arguments
            }//openDynamicPage
            "closePage" -> {
                // Stays empty when the url argument is missing or null.
                var url = ""


                (call.arguments as Map<String, Any?>).apply {
                    url = this["url"] as String? ?: ""
                }
                // Finishes every open NativeWebViewActivity whose url equals the given one
                // exactly, so several pages with the same url all close.
                val activityList = ActivityUtils.getActivityList()
                for (activity in activityList) {
                    if (activity is NativeWebViewActivity) {
                        if (activity.url == url) {
                            activity.finish()
                        }
                    }
                }
            }
            "registerNavigationCustomBtnEvent" -> {
                (call.arguments as Map<String, String?>).apply {
                    // Both values may be null and are passed on as they are.
                    val icon = this["icon"] as String?
                    val page = this["page"] as String?
                    val flutterBackCallback = {
                        channel.invokeMethod(
                            "registerNavigationCustomBtnEventCallback",
                            mapOf("icon" to icon, "page" to page),
                            object : MethodChannel.Result {
                                override fun success(result: Any?) {
                                    Log.d("webContainerChannel", "执行flutter的函数调用成功")
                                }

                                override fun error(
                                    errorCode: String?,
                                    errorMessage: String?,
                                    errorDetails: Any?
                                ) {
                                    Log.d("webContainerChannel", "error")
                                }

                                override fun notImplemented() {
                                    Log.d("webContainerChannel", "notImplemented")
                                }

                            })

                    }
                    // Stored on WebPageFragment at class level, so each registration replaces the
                    // previous icon and callback for the pages that read them.
                    WebPageFragment.rightCustomImgBtnUrl = icon
                    WebPageFragment.rightCustomImgBtnEvent = flutterBackCallback
                }
            }
            "closeAllPage" -> {
                // Only NativeWebViewActivity instances are finished; other activities in the list
                // stay open.
                val activityList = ActivityUtils.getActivityList()
                for (activity in activityList) {
                    if (activity is NativeWebViewActivity) {
                        activity.finish()
                    }
                }
            }
            "registerOverrideUrlAction" -> {
                //只校验参数类型，未做其他处理
                call.arguments as Map<String, String?>
            }
            else -> return result.notImplemented()
        }
        result.success(null)
    }


    /**
     * Fetches the url as a string and passes the body to callback, with a null body turned into an
     * empty string; on an IOException callback is never invoked.
     */
    private fun getHtmlFileContent(url: String, callback: (htmlContent: String) -> Unit) {

        Https(url).get(object : Https.ResponseCallback<String> {
            override fun onSuccess(
                request: Request?,
                response: Response?,
                result: String?,
                code: Int
            ) {
                Log.d(tag, "网络上获取文件内容:${result ?: ""}")
                callback.invoke(result ?: "")
            }

            override fun onFailure(request: Request?, e: IOException?) {
                Log.d(tag, "网络上获取文件内容失败${e}")
            }
        })


    }
}
