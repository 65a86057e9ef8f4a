/*
 * Extends the igexin PushService so that each start also initialises HeytapPushManager and, where
 * that push is supported, polls for its register id before asking for notification permission.
 */
package com.ixmeto.xs_push_plugin.vendor

import android.content.Intent
import android.os.Handler
import android.text.TextUtils

import com.heytap.msp.push.HeytapPushManager
import com.igexin.sdk.PushService
import com.ixmeto.xs_push_plugin.util.LogUtil

open class XsPushService : PushService() {

    companion object {
        /**
         * Shared by all instances through the companion, so removeCallbacksAndMessages(null) in
         * onDestroy cancels any pending poll.
         */
        private val handler = Handler()
    }

    private val sRunnable: Runnable = RequestNotificationRunnable()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        HeytapPushManager.init(applicationContext, false)
        LogUtil.e("HeytapPushManager.isSupportPush(): " + HeytapPushManager.isSupportPush())
        if (HeytapPushManager.isSupportPush()) {
            // The first check runs after 1 s, and each start posts another runnable.
            handler.postDelayed(sRunnable, 1000)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    protected class RequestNotificationRunnable : Runnable {
        override fun run() {
            val regId = HeytapPushManager.getRegisterID()
            LogUtil.e("XsPushService regId: $regId")
            // Until a register id appears, the runnable reposts itself every 2 s, e.g. checks at 1
            // s, 3 s and 5 s, with no retry limit.
            if (TextUtils.isEmpty(regId)) {
                handler.postDelayed(this, 2000)
            } else {
                // Permission is requested once the id is non-empty, and polling stops there.
                HeytapPushManager.requestNotificationPermission()
            }
        }
    }
}
