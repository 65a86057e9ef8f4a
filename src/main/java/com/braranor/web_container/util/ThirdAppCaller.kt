/*
 * Launches another installed app in one of three fixed ways: by an explicit component, by the
 * package manager's launch intent, or by a custom-scheme URI. Each way adds a "tag" extra that the
 * receiving app can read. checkAndOpen is the general path. It first confirms the package exists
 * through judgeAppInstalled. openPackage then pairs a context for that package from
 * getPackageContext with a launcher intent from getAppOpenIntentByPackageName. It starts the
 * activity only when both are non-null.
 */
package com.braranor.web_container.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.TextUtils

import com.blankj.utilcode.util.ToastUtils

object ThirdAppCaller {
    /**
     * Target package used by callByComponent and callByLaunchIntent.
     */
    private const val testAppPackageName = "com.example.gc_hank.evolutionpro"
    /**
     * Activity class inside testAppPackageName that callByComponent addresses directly.
     */
    private const val testAppLauncher = "com.example.gc_hank.evolutionpro.ui.MainActivity"

    /**
     * The explicit ComponentName skips intent resolution. An ActivityNotFoundException from
     * startActivity propagates to the caller.
     */
    fun callByComponent(context: Context) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.component = ComponentName(testAppPackageName, testAppLauncher)
        intent.putExtra("tag", "call1")
        context.startActivity(intent)
    }

    fun callByLaunchIntent(context: Context) {
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; let then skips and the call does nothing.
        context.packageManager.getLaunchIntentForPackage(testAppPackageName)?.let {
            it.putExtra("tag", "call2")
            // Plain assignment replaces any flags already on the launch intent with NEW_TASK
            // alone.
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(it)
        }
    }

    fun callByScheme(context: Context) {
        val intent = Intent()
        // Only the data URI is set, so resolution rests on whichever installed activity filters
        // this scheme and host; the query stays in the URI for the receiver.
        intent.data = Uri.parse("csd://pull.csd.demo/cyn?type=110")
        intent.putExtra("tag", "call3")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort("没有安装")
        }
    }

    //如果安装则跳转，未安装则tips
    fun checkAndOpen(context: Context, packageName: String) {
        val isInstalled = judgeAppInstalled(context, packageName)
        if (isInstalled) {
            // The Boolean from openPackage is ignored, so a failure after a positive install check
            // shows nothing.
            openPackage(context, packageName)
        } else {
            ToastUtils.showShort("没有安装")
        }
    }


    /**
     * Returns false and starts nothing if either the package context or the launcher intent is
     * null; the intent already carries NEW_TASK from getAppOpenIntentByPackageName.
     */
    private fun openPackage(context: Context, packageName: String): Boolean {
        val pkgContext = getPackageContext(context, packageName)
        val intent = getAppOpenIntentByPackageName(context, packageName)
        if (pkgContext == null || intent == null) {
            return false
        }
        pkgContext.startActivity(intent)
        return true
    }

    private fun getPackageContext(context: Context, packageName: String): Context? {
        var pkgContext: Context? = null
        // For the caller's own package the given context is reused instead of creating a new one.
        if (context.packageName == packageName) {
            pkgContext = context
        } else {
            // 创建第三方应用的上下文环境
            pkgContext = try {
                // Throws NameNotFoundException for an absent package, which the catch turns into a
                // null result.
                context.createPackageContext(
                    packageName,
                    Context.CONTEXT_IGNORE_SECURITY or Context.CONTEXT_INCLUDE_CODE
                )
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                null
            }
        }
        return pkgContext
    }

    /**
     * 通过应用包名，获取启动Activity名
     */
    private fun getAppOpenIntentByPackageName(context: Context, packageName: String): Intent? {
        // queryIntentActivities with MAIN plus LAUNCHER lists launcher activities of all visible
        // apps; the loop keeps the first whose package equals packageName. If an app exposes two
        // launcher entries, the one returned first wins.
        val pm: PackageManager = context.packageManager
        val mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

        // 通过getPackageManager()的queryIntentActivities方法遍历
        val resolveinfoList = pm.queryIntentActivities(mainIntent, PackageManager.GET_ACTIVITIES)
        var resolveinfo: ResolveInfo
        var className: String? = null
        var it = resolveinfoList.iterator()
        while (it.hasNext()) {
            resolveinfo = it.next()
            if (resolveinfo.activityInfo.packageName == packageName) {
                // 得到该应用程序的启动Activity
                className = resolveinfo.activityInfo.name
                break
            }
        }
        // isEmpty covers both no match (null) and an empty name, so className!! below cannot
        // throw.
        return if (TextUtils.isEmpty(className)) {
            null
        } else {
            className!!.let {
                // The explicit component sends the launch to exactly that activity, with the flags
                // set earlier still applied.
                mainIntent.component = ComponentName(packageName, it)
                // 设置ComponentName参数1:packagename参数2:MainActivity路径
                mainIntent.putExtra("tag", "完整思路跳转")
                mainIntent
            }

        }

    }

    /**
     * getPackageInfo with flags 0 throws NameNotFoundException when the package is absent; the
     * catch leaves packageInfo null, so the result is false.
     */
    private fun judgeAppInstalled(context: Context, packName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(packName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return packageInfo != null
    }
}
