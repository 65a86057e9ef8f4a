/*
 * Starts and stops the floating log service. Starting requires that the service is not already
 * running, API 23 or later, and the overlay permission. If the permission is missing, it opens the
 * system settings screen and returns false, so the caller must call again once the permission is
 * granted.
 */
package com.ixmeto

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.service.FloatingLogService

object FloatingServiceUtil {
    fun startFloatingButtonService(): Boolean {
        if (FloatingLogService.isStarted) return false

        if (Build.VERSION.SDK_INT < 23) {
            ToastUtils.showShort("系统版本小于6.0，无法使用悬浮窗日志")
            return false
        }
        if (!Settings.canDrawOverlays(ContextDep.context())) {
            ActivityUtils.getTopActivity().startActivityForResult(
                Intent(
                    "android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:${ContextDep.context().packageName}")
                ), 0
            )
            return false
        }
        ContextDep.context().startService(Intent(ContextDep.context(), FloatingLogService::class.java))
        return true
    }

    fun stopService(): Boolean {
        // Clears isStarted itself after requesting the stop; the start path does not set it.
        if (!FloatingLogService.isStarted) return false
        ContextDep.context().stopService(Intent(ContextDep.context(), FloatingLogService::class.java))
        FloatingLogService.isStarted = false
        return true
    }
}
