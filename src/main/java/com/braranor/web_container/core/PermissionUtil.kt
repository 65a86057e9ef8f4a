/*
 * Requests runtime permissions for the current activity and reports the result through optional
 * agree or denied callbacks. A set that is already fully granted answers at once. Otherwise a
 * plain activity asks through PermissionUtils, and a FragmentActivity asks through RxPermissions.
 */
package com.braranor.web_container.core

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.PermissionUtils
import com.tbruyelle.rxpermissions3.RxPermissions
import com.braranor.web_container.util.ActivityStackUtil

/**
 * desc   : 权限处理工具类
 */
class PermissionUtil {

    companion object {

        /**
         * Main-looper handler, so the RxPermissions request always starts on the UI thread,
         * whatever thread the caller is on.
         */
        private val handler = Handler(Looper.getMainLooper())

        /**
         * 检查是否有相关权限
         */
        private fun hasPermission(context: Context, permission: String): Boolean {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        }


        /**
         * 检查多相关权限
         */
        private fun checkHasMultiPermission(context: Context, permissionList: List<String>): Boolean {
            // Stops at the first missing permission; an empty list counts as granted.
            for (permission in permissionList) {
                if (!hasPermission(context, permission)) {
                    return false
                }
            }
            return true
        }


        /**
         * 权限需要掉起弹框时候的处理
         * @param permissions 权限list
         * @param agreeCallback 同意
         * @param deniedCallback 拒绝
         */
        fun callPermissionApply(permissions: List<String>, agreeCallback: (() -> Unit)? = null, deniedCallback: (() -> Unit)? = null) {

            // Takes the first entry of a copy of the activity stack; an empty stack throws here.
            val currentActivity = ActivityStackUtil.getCurrentStackClone()[0]

            // The granted check runs only above LOLLIPOP. On LOLLIPOP and below, control always
            // goes to a request branch, even when the permissions are held.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && checkHasMultiPermission(currentActivity, permissions)) {
                agreeCallback?.invoke()
            } else if (currentActivity !is FragmentActivity) {
                // A Flutter screen is a plain Activity, which RxPermissions can't ask from
                PermissionUtils.permission(*permissions.toTypedArray()).callback(object : PermissionUtils.SimpleCallback {
                    // A null callback leaves that outcome silent.
                    override fun onGranted() {
                        agreeCallback?.invoke()
                    }

                    override fun onDenied() {
                        deniedCallback?.invoke()
                    }
                }).request()
            } else {
                // Posting delays the request to a later main-loop pass instead of running it on
                // the calling thread.
                handler.post {
                    RxPermissions(currentActivity).apply {
                        request(*permissions.toTypedArray())
                                .subscribe {
                                    // RxPermissions emits true only when every permission was
                                    // granted, so one refusal calls deniedCallback.
                                    if (it) {
                                        agreeCallback?.invoke()
                                    } else {
                                        deniedCallback?.invoke()
                                    }
                                }
                    }
                }
            }

        }
    }
}
