/*
 * Checks through reflection whether the app may post notifications. It asks AppOpsManager for the
 * mode of the notification operation for this app's uid and package.
 */
package com.ixmeto.xs_push_plugin.util

import android.app.AppOpsManager
import android.content.Context

object NotificationUtil {

    /**
     * 用于判断是否开启允许通知
     *
     * @param context 上下文
     * @return true 允许通知；false 禁止通知
     */
    fun isNotificationEnable(context: Context?): Boolean {
        if (context == null) return false
        val mAppOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mApplicationInfo = context.applicationInfo
        val mApplicationContext = context.applicationContext
        val mPackageName = mApplicationContext.packageName
        val mUid = mApplicationInfo.uid
        var noteOp: Int
        try {
            val mAppOpsManagerClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = mAppOpsManagerClass.getMethod(
                "checkOpNoThrow",
                Int::class.java, Int::class.java, String::class.java
            )
            val opPostNotificationValue = mAppOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION")
            // OP_POST_NOTIFICATION is static, so the argument to get is ignored and the field's
            // value is read.
            noteOp = opPostNotificationValue.get(Int::class.java) as Int
            val invoke = checkOpNoThrowMethod.invoke(
                mAppOpsManager,
                noteOp, mUid, mPackageName
            )
            if (invoke as Int == AppOpsManager.MODE_ALLOWED) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any reflection failure counts as notifications allowed. Inside the try, only an
            // explicit MODE_ALLOWED result returns true, and every other mode falls through to
            // false.
            return true
        }
        return false
    }
}
