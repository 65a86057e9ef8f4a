/*
 * Routes a tapped push notification into the app. navigate packs an optional GTNotificationMessage
 * into an intent and starts this activity. Both onCreate and onNewIntent run dispatchPushAction on
 * the current intent, which reports a click event and forwards the message and its extras to
 * XsPushBridge.
 */
package com.ixmeto.xs_push_plugin.route

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.igexin.sdk.message.GTNotificationMessage
import com.ixmeto.xs_push_plugin.XsPushBridge
import com.ixmeto.xs_push_plugin.XsPushPlugin
import com.ixmeto.xs_push_plugin.flutter.FakeActivity
import com.ixmeto.xs_push_plugin.util.LogUtil
import com.ixmeto.xs_push_plugin.vendor.UserConnectEngine

class RouteActivity : FakeActivity() {

    companion object {

        private const val ROUTE_KEY = "ROUTE_KEY"

        fun navigate(
            context: Context,
            msg: GTNotificationMessage? = null
        ) {
            val intent = Intent(context, RouteActivity::class.java)
            intent.putExtra(ROUTE_KEY, msg)
            // Needed because context may be an application or receiver context, and starting an
            // activity from one without FLAG_ACTIVITY_NEW_TASK throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchPushAction()
        // Close this activity if the main activity has already been launched
        if (XsPushPlugin.MAIN_ACTIVITY_LAUNCHED) {
            // Dispatch has already run, so the click is reported and forwarded even when this
            // screen closes at once.
            finish()
        }
    }

    /** A later tap comes to this singleTask screen as a new intent: it is handled as the first. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, intent would still be the first one and dispatchPushAction would resend
        // its data.
        setIntent(intent)
        dispatchPushAction()
    }

    /**
     * 执行Push的默认处理和点击事件分发
     */
    private fun dispatchPushAction() {
        val route = intent.getSerializableExtra(ROUTE_KEY)
        val gtNotificationMessage = route as? GTNotificationMessage
        // msgId 消息ID
        val mUnionTaskId = intent.getLongExtra("msgId", 0)
        // 消息类型
        val mUnionMsgType = intent.getIntExtra("pushType", 0)
        // 用户自定义透传数据
        val mUnionMsgContent = intent.getStringExtra("payload")
        LogUtil.e(" msgId = $mUnionTaskId, pushType = $mUnionMsgType, payload = $mUnionMsgContent")

        UserConnectEngine.reportMessageEvent(applicationContext, "mc", 1, mUnionTaskId, gtNotificationMessage?.taskId ?: "", System.currentTimeMillis())

        XsPushBridge.instance
            .onNotificationMessageClicked(gtNotificationMessage, mUnionTaskId, mUnionMsgType, mUnionMsgContent)
    }
}
