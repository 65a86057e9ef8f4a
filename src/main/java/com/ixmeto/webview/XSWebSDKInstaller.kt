/*
 * Runs SDK startup from a ContentProvider's onCreate, which Android invokes for each declared
 * provider as the app process starts, so setup happens without the host app calling anything.
 * Setup first opens the shared preferences and caches one editor in BaseSp, then starts the
 * offline module, then registers activity lifecycle callbacks when the context is an Application.
 * The provider serves no data: its query, type, insert, delete and update methods return null or
 * 0.
 */
package com.ixmeto.webview

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri

import com.ixmeto.library.utils.BaseSp
import com.ixmeto.library.utils.XsLog
import com.ixmeto.offlinemodule.OfflineModuleApp
import com.ixmeto.webview.lifecycle.ActivityLifecycleCallbacks
import com.ixmeto.webview.lifecycle.XSWebViewCallback

/**
 * SDK安装起点
 */
class XSWebSDKInstaller : ContentProvider() {

    override fun onCreate(): Boolean {
        XsLog.debug("XSWebSDKInstaller onCreate")
        // A null context skips every step, yet onCreate still returns true.
        this.context?.let { safeCtx ->
            /**
             * 初始化sp
             */
            BaseSp.xsSp = safeCtx.getSharedPreferences(
                "xs_shared_preference", android.content.Context.MODE_PRIVATE
            )
            // One editor is created here and stored for later writes; the safe call exists only
            // because xsSp is a nullable field.
            BaseSp.xsSpEdit = BaseSp.xsSp?.edit()
            /**
             * 缓存模块入口
             */
            OfflineModuleApp.launch(safeCtx)
            /**
             * 注册监听打开Activity
             */
            if (safeCtx is Application) {//ContentProvider的Context就是Application
                // The wrapper's callback is set before its lifecycle callbacks are registered, and
                // it opens a web view screen by starting the given intent from the given activity.
                val activityLifecycleCallbacks = ActivityLifecycleCallbacks()
                activityLifecycleCallbacks.xsWebViewCallback = object : XSWebViewCallback {
                    override fun openWebViewActivity(activity: Activity, intent: Intent) {
                        activity.startActivity(intent)
                    }
                }
                safeCtx.registerActivityLifecycleCallbacks(activityLifecycleCallbacks.getXSActivityLifecycleCallbacks())
            }
        }
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Nothing is queryable, so callers get a null cursor.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
