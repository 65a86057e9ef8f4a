/*
 * Routes a URL to one of three handlers, tried in a fixed order: Flutter pages known to
 * FlutterPageRegister go to an injected function, then an external PageDispatch, then native
 * activities for URLs starting with the native prefix. A native jump reads jumpTag and jumpParams
 * from the nested map under the query key, which is the shape generateParamMap builds. It then
 * looks up the activity class in NativePageRegister and starts it, requesting permissions first
 * when the entry lists any. initFlutterFunc must run before any Flutter path is routed, and init
 * replaces the default dispatcher, which claims nothing. Any exception while routing ends in
 * false.
 */
package com.braranor.web_container.router

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.util.LogOutputUtil
import com.braranor.web_container.core.ContainerLogPrintHelper
import com.braranor.web_container.core.PermissionUtil

/**
 * 流程：
 *  1、没在处理的Category 里 的返回false, 这样才要走监听；
 */
object PageRouter {
    /**
     * Set only through initFlutterFunc; reading it earlier throws, and openPageByUrl's catch turns
     * that into a false return.
     */
    private lateinit var jumpFlutterPageFunc: (path: String, ctx: Context, requestCode: Int, params: Map<String, Any?>)->Boolean

    // 特殊机型列表
    private val specialPhoneModel = arrayListOf("PEHT00", "M2002J9E", "PDKM00", "M1903F11A")

    // 默认分发器：不处理任何路径
    private var pageDispatch: PageDispatch = object : PageDispatch {
        // Because contains always returns false, openPageByUrl skips this dispatcher and falls
        // through to the native-page branch until init supplies another one.
        override fun dispatch(url: String): Boolean {
            return false;
        }

        override fun contains(key: String): Boolean {
            return false;
        }

    }

    private fun judgeFlutterPagesContain(path: String): Boolean {
        return FlutterPageRegister.contains(path);
    }

    /**
     * Compares the path with each PrePageName constant's name, case-sensitively; a tag that
     * differs only in letter case still returns false.
     */
    private fun judgeNativePageContain (path:String):Boolean {
        for (name in NativePageRegister.PrePageName.values()) {
            if (TextUtils.equals(name.name, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty string on success, or an error message that openPageByUrl shows as a toast.
     * If the query value is not a Map, the tag stays empty and the lookup fails. A non-String
     * value under either key throws ClassCastException, which the caller's catch absorbs.
     */
    private fun dispatchGotoNativePage(context: Context, params: Map<String, Any?>): String {
        val tag = params[RouterConst.TAG_QUERY];
        var jumpTag: String = "";
        var jumpParams: String?= "";
        if (tag is Map<*, *>) {
            jumpTag = tag[RouterConst.NATIVE_JUMP_TAG] as String? ?:"";
            jumpParams = tag[RouterConst.NATIVE_JUMP_PARAM] as String? ?: "";
        }
        // NativePageRegister.get is called only for tags that match a PrePageName constant, so an
        // unknown tag yields null without any lookup.
        val nativePagePkg =if (judgeNativePageContain(jumpTag?:"")) NativePageRegister.get(jumpTag)
        else null;

        val target: Class<*> ?= nativePagePkg?.clz;
        if (target != null) {
            val permissionList = NativePageRegister.get(jumpTag)?.permissionList;
            val intent = Intent(context, target);
            // Started from the application context, so every jump needs NEW_TASK; jumpParams
            // is passed only when non-empty.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            if ((jumpParams ?: "").isNotEmpty()) {
                intent.putExtra(RouterConst.NATIVE_JUMP_PARAM, jumpParams);
            }
            // A null or empty permission list starts the activity at once.
            if (permissionList.isNullOrEmpty()) {
                context.startActivity(intent);
            } else {
                Log.d("DeviceUtilsTag", DeviceUtils.getModel())
                // The activity starts only in the agree callback; a denial shows a toast, and the
                // caller has already returned true.
                PermissionUtil.callPermissionApply(permissionList, agreeCallback = {
                    context.startActivity(intent)
                }, deniedCallback = {
                    ToastUtils.showLong("获取权限失败");
                })
            }
        }else {
            return "PageRouter: Check if native path is not correct ? ${jumpTag}";
        }
        return "";
    }

    // 通过反射判断是否应显示权限申请说明
    private fun isShowRationalePermission(context: Context, permission: String): Boolean {
        // Returns false below Android M, and whenever the reflective lookup or call throws,
        // because the catch keeps the default value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        var isShowRationalePermission = false
        val packageManager = context.packageManager;
        // 既：shouldShowRequestPermissionRationale
        val permissionReflect = packageManager.javaClass;

        try  {
            val reflectQuery = permissionReflect.getMethod("shouldShowRequestPermissionRationale",
                String::class.java)
            if (!reflectQuery.isAccessible) {
                reflectQuery.isAccessible = true;
            }
            isShowRationalePermission = reflectQuery.invoke(packageManager, permission) as Boolean
        }catch (e: Exception) {

        }
        return isShowRationalePermission;
    }

    // 权限列表中有不再询问的权限时返回true
    private fun hasAlwaysDeniedPermission(context: Context, deniedPermissions: List<String>): Boolean {
        // Returns true at the first permission whose rationale check is false; an empty list
        // returns false.
        for (deniedPermission in deniedPermissions) {
            if (!isShowRationalePermission(context, deniedPermission)) {
                return true;
            }
        }
        return false
    }

    /**
     * Each message goes both to the container log and, line by line, to LogOutputUtil.
     */
    private fun log (content: String) {
        ContainerLogPrintHelper.d("openPageByUrlTag", content)
        LogOutputUtil.writeExactLogByLine("openPageByUrlTag", content)
    }


    /**
     * 路由跳转地址的方法
     */
    fun openPageByUrl(url: String, params: Map<String, Any?>, requestCode:Int = 0): Boolean {
        // 只截取path
        val path = url.split("?")[0]
        log("path:${path} || params: $params");
        try {
            // Flutter 分发
            if(judgeFlutterPagesContain(path)) {
                // 走flutter侧选择页面的逻辑。
                return jumpFlutterPageFunc.invoke(path, ContextDep.context(), requestCode, params);
            }
            // 外层分发
            if (pageDispatch.contains(path)) {
                // The dispatcher's result becomes the router's return value as is.
                return pageDispatch.dispatch(path);
            }

            // 分发默认打开原生界面的逻辑
            if (url.startsWith(RouterConst.NATIVE_PAGE_URL)) {
                val toastMsg =  dispatchGotoNativePage(ContextDep.context(), params);
                // 返回非空时提示错误信息
                if (toastMsg.isNotEmpty()) {
                    ToastUtils.showShort(toastMsg);
                }
                // Returns true even when the native jump failed, since the URL was claimed by the
                // native branch.
                return true;
            }
            return false;
        }catch (e: Throwable) {
            return false;
        }
    }

    fun init(pageDispatch: PageDispatch) {
        this.pageDispatch = pageDispatch;
    }

    fun initFlutterFunc(func : (path: String, ctx: Context, requestCode: Int, params: Map<String, Any?>)->Boolean) {
        this.jumpFlutterPageFunc = func;
    }

    /**
     * Builds {query: {jumpTag: target, jumpParams: bean as JSON}}, the structure
     * dispatchGotoNativePage unpacks.
     */
    fun generateParamMap(target: String, bean: Any ? = null):Map<String, Any> {
        val map = mutableMapOf<String, Any>();
        val paramsStr = GsonUtils.toJson(bean);
        val pre = mapOf(
            RouterConst.NATIVE_JUMP_TAG to target,
            RouterConst.NATIVE_JUMP_PARAM to paramsStr
        );
        map[RouterConst.TAG_QUERY] = pre;
        return map;
    }

    /**
     * contains is checked first, and dispatch is called only for keys it accepts.
     */
    interface PageDispatch {
        // 是否含有外部跳转到PlatformName的方法
        fun contains(key: String):Boolean;

        // 分发方法
        fun dispatch(key: String):Boolean;
    }
}
