/*
 * Declares push, local cache, navigation, keyboard, media, file, map and phone actions, each
 * taking its parameters as one string named mapParams, mapParam or mapString. Results come back in
 * one of three ways: a String return (some nullable), an Any? return, or, for upload and
 * loginTiPhone, Kotlin function callbacks for success and failure. Methods returning Unit give
 * nothing back through the call itself. Through JsCallFlutterActions it also carries needLogin and
 * getUserInfo, so one implementer handles the login requests and every platform action.
 */
package com.braranor.web_container.inters

import java.io.IOException
import java.util.concurrent.ExecutionException

import org.json.JSONException

interface JsCallJavaActions : JsCallFlutterActions {

    /** ############################################ 消息推送 ############################################ */
    /**
     * 初始化消息推送
     *
     * @param mapParams  推流参数
     */
    fun initMessagePush(mapParams: String)

    /**
     * 绑定消息推送用户Id
     *
     * @param mapParams  消息推送绑定用户参数
     */
    fun bindMessageUser(mapParams: String)

    /**
     * 取消绑定消息推送用户Id
     *
     * @param mapParams  消息推送绑定用户参数
     */
    fun unBindMessageUser(mapParams: String)


    /** ############################################ 本地缓存 ############################################ */

    /**
     * 从本地获取缓存值
     *
     * @param mapParams  数据Key
     */
    @Throws(JSONException::class)
    fun getValue(mapParams: String): String

    /**
     * 从本地获取缓存值
     *
     * @param mapParams  数据Key
     */
    @Throws(JSONException::class)
    fun getValueSupportObject(mapParams: String): String?

    /**
     * 保存数据到本地缓存
     *
     * @param mapParams  数据
     */
    @Throws(JSONException::class)
    fun saveValue(mapParams: String)

    /**
     * 保存数据到本地缓存
     *
     * @param mapParams  数据
     */
    @Throws(JSONException::class)
    fun saveData(mapParams: String): String

    /**
     * 删除本地缓存数据
     *
     * @param mapParam  数据
     */
    @Throws(JSONException::class)
    fun removeValueFor(mapParam: String): String

    /**
     * 退出app
     * @param mapParams
     */
    fun exitApp(mapParams: String)

    /**
     * 跳转其他app页面
     * @param mapParams
     */
    @Throws(JSONException::class)
    fun openApp(mapParams: String)


    /**
     * 打开系统其他h5页面
     * @param mapParams
     */
    @Throws(JSONException::class)
    fun openBrowser(mapParams: String): String

    /**
     * 拨打电话
     * @param mapParams
     */
    @Throws(JSONException::class)
    fun makePhoneCall(mapParams: String)

    /**
     * 获取设备信息
     * @param mapParams
     */
    fun getDeviceInfo(mapParams: String): String?

    /**
     * 获取当前包信息
     * @param mapParams
     */
    fun getAppInfo(mapParams: String): String?

    /**
     * 打开系统设置页面
     * @param mapParams
     */
    fun openSysSetting(mapParams: String)

    /**
     * 从剪切板获取数据
     * @param mapParams
     */
    fun getClipboardContent(mapParams: String): String?

    /**
     * 保存数据到剪切板
     * @param mapParams
     */
    fun saveClipboardContent(mapParams: String): String

    /**
     * 跳转扫一扫页面
     */
    fun scanCode(mapParams: String)

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(mapParams: String): String

    /**
     * 获取底部虚拟按键栏高度
     */
    fun getNavigationBarHeight(mapParams: String): String

    /**
     * 关闭当前页面
     */
    fun popBack(mapParams: String)

    /**
     * 指定多少层页面返回
     */
    @Throws(JSONException::class)
    fun popBackTo(mapParams: String)


    /**
     * 回到根部页面
     */
    fun popRoot(mapParams: String)

    /**
     * 设置页面样式
     */
    @Throws(JSONException::class)
    fun setPageStyle(mapParams: String)

    /**
     * 修改页面标题
     */
    @Throws(JSONException::class)
    fun setPageTitle(mapParams: String)


    /**
     * 隐藏键盘
     */
    fun hideKeyboard(mapParams: String)

    /**
     * 修改键盘状态栏颜色
     */
    @Throws(JSONException::class)
    fun setStatusBarStyle(mapParams: String)

    /**
     * 打开照片
     */
    fun openPhoto(mapParams: String)

    /**
     * 打开摄像机
     */
    fun openCamera(mapParams: String)

    /**
     * 触发返回按钮
     */
    fun triggerBackPressed(mapParams: String)

    /**
     * 判断是否有权限
     */
    @Throws(JSONException::class)
    fun judgeHasPermission(mapParams: String): String

    /**
     * 播放Video 视频
     */
    @Throws(JSONException::class)
    fun playVideo(mapParams: String)

    /**
     * 设置是否禁用ios右划手势
     */
    @Throws(JSONException::class)
    fun shouldBlockPopGesture(mapParams: String)

    /**
     * 更新是否使用软键盘自适应机制
     */
    @Throws(JSONException::class)
    fun updateKeyboardAutoAdaption(mapParams: String): String?

    /**
     * 进入图片浏览界面
     */
    @Throws(JSONException::class)
    fun imageBrowser(mapParams: String)

    /**
     * 保存图片
     */
    @Throws(IOException::class, InterruptedException::class, ExecutionException::class, JSONException::class)
    fun savePhoto(mapParams: String): String?

    /**
     * 触发软键盘
     */
    fun showKeyboard(mapParams: String)

    /**
     * 替换当前路由栈
     */
    @Throws(JSONException::class)
    fun replaceCurrent(mapParams: String)

    /**
     * 重新加载当前页面
     */
    fun reloadPage(mapParams: String)

    /**
     * 清除域名
     */
    @Throws(JSONException::class)
    fun clearDomain(mapParam: String)


    //下载文件
    fun download(mapParam: String)

    //预览文件
    fun previewFile(mapParams: String)

    //app升级
    fun getAppVersion(mapParams: String): String?

    fun callAppUpdate(mapString: String): Any?

    @Throws(IOException::class)
    fun upload(mapParams: String, succCallback: (String, String, Long) -> Unit, failCallback: (String) -> Unit)

    /**
     * The return type is non-null String, unlike openMapApp below, so every implementation must
     * return some string; JSONException is declared for Java callers.
     */
    @Throws(JSONException::class)
    fun locationMapSelect(mapParams: String): String

    /**
     * Returns Unit, so no result reaches the caller through the return value; it may throw
     * JSONException.
     */
    @Throws(JSONException::class)
    fun setTailingAction(mapParams: String)

    /**
     * Same contract as setTailingAction above: no return value, JSONException declared.
     */
    @Throws(JSONException::class)
    fun setLeadingAction(mapParams: String)

    /**
     * The result is nullable and no exception is declared, so callers must handle a null return
     * themselves.
     */
    fun openMapApp(mapParams: String): String?

    fun callTiPhone(mapParams: String): Any?

    fun hangupTiPhone(mapParams: String): Any?

    fun loginTiPhone(mapString: String, success: (String) -> Unit, failed: (String) -> Unit): Any?

    fun logoutTiPhone(mapParams: String): Any?

    @Throws(JSONException::class)
    fun selectLocalFile(mapParam: String)

    /**
     * Returns Unit and declares no exceptions, so any response has to be delivered outside this
     * call.
     */
    fun sendRequest(mapParams: String)

    /**
     * Like replaceCurrent and popBackTo, it returns nothing and declares JSONException for Java
     * callers.
     */
    @Throws(JSONException::class)
    fun pushPage(mapParams: String)
}
