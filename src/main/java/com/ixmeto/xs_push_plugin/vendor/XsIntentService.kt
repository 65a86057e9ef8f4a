/*
 * Receives callbacks from the igexin push SDK as a GTIntentService subclass and forwards each one
 * to XsPushBridge.instance, adding side effects for some of them. Incoming transparent and
 * notification messages are also reported through UserConnectEngine.reportMessageEvent. A new
 * client id triggers the device report, an optional alias bind and a cached copy in preferences.
 * Command results are routed by action code to LogMonitor.
 */
package com.ixmeto.xs_push_plugin.vendor

import android.content.Context
import android.util.Log

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.BindAliasCmdMessage
import com.igexin.sdk.message.FeedbackCmdMessage
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.igexin.sdk.message.SetTagCmdMessage
import com.igexin.sdk.message.UnBindAliasCmdMessage
import com.ixmeto.xs_push_plugin.Config
import com.ixmeto.xs_push_plugin.XsPushBridge
import com.ixmeto.xs_push_plugin.util.LogMonitor
import com.ixmeto.xs_push_plugin.util.LogUtil
import com.ixmeto.xs_webview_plugin.util.PreferenceUtils

import org.json.JSONObject

class XsIntentService : GTIntentService() {

    override fun onCreate() {
        super.onCreate()
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {
        Log.e(Config.TAG, "onReceiveServicePid -> pid = $pid")
        XsPushBridge.instance
            .onReceiveServicePid(pid)
    }

    /**
     * 透传消息
     */
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        // Stays 0 when msg is null or its payload is not JSON; optLong also yields 0 when msgId is
        // absent, so the report is still sent with 0.
        var msgId: Long = 0
        if (msg != null) {
            // Payload bytes are decoded as UTF-8, Kotlin's default for String(ByteArray).
            val payload = String(msg.payload)
            Log.e(Config.TAG, "onReceiveMessageData -> msg = $payload")
            // Forwarded before parsing, so the bridge sees the message even when the payload fails
            // to parse.
            XsPushBridge.instance
                .onReceiveMessageData(context!!, msg)
            try {
                val jsonObject = JSONObject(payload)
                msgId = jsonObject.optLong("msgId")
            } catch (e: Exception) {
                LogUtil.e("onReceiveMessageData : parse error")
            }
        }
        // Runs even for a null msg, reporting pushType 2 with msgId 0 and an empty taskId; the
        // timestamp is the local receive time.
        UserConnectEngine.reportMessageEvent(applicationContext, "ma",
            2, msgId, msg?.taskId?:"", System.currentTimeMillis())
    }

    /**
     * 通道客户端握手
     */
    override fun onReceiveClientId(context: Context?, clientid: String) {
        Log.e(Config.TAG, "onReceiveClientId -> clientid = $clientid")
        XsPushBridge.instance.onReceiveClientId(clientid)
        // The device report is sent on every client-id callback, not only when the id changes.
        UserConnectEngine.init(context, clientid)
        // Alias binding needs the client id, so it happens here; it is skipped while the
        // configured alias is blank.
        if (Config.AppInfo.alias.isNotBlank()) {
            LogUtil.d("onReceiveClientId => alias不为空，绑定别名")
            UserConnectEngine.bindAlias(clientid, Config.AppInfo.alias)
        }
        // Writes only when the stored id differs, avoiding a needless immediate write on repeated
        // callbacks with the same id.
        if (PreferenceUtils.getString("flutter.key_push_client_id") != clientid) {
            PreferenceUtils.putStringImmediately("flutter.key_push_client_id", clientid)
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        Log.e(Config.TAG, "onReceiveOnlineState -> online = $online")
        XsPushBridge.instance
            .onReceiveOnlineState(online)
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        Log.e(Config.TAG, "onReceiveCommandResult -> cmdMessage = $cmdMessage")
        // The bridge gets every command result, including actions not matched below.
        XsPushBridge.instance
            .onReceiveCommandResult(cmdMessage)

        // Action codes: feedback, set tag, bind alias, unbind alias results
        when(cmdMessage?.action) {
            // A null cmdMessage or any other action code matches no branch and does nothing
            // further; each branch casts to the message subclass paired with its code.
            10006 -> LogMonitor.feedbackResult(cmdMessage as FeedbackCmdMessage)
            10009 -> LogMonitor.setTagResult(this, cmdMessage as SetTagCmdMessage)
            10010 -> LogMonitor.bindAliasResult(this, cmdMessage as BindAliasCmdMessage)
            10011 -> LogMonitor.unbindAliasResult(this, cmdMessage as UnBindAliasCmdMessage)
        }
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        Log.e(Config.TAG, "onNotificationMessageArrived -> msg = $msg")
        XsPushBridge.instance.onNotificationMessageArrived(msg)
        // Notification arrivals are reported with pushType 1 and msgId always 0, since no payload
        // is parsed here.
        UserConnectEngine.reportMessageEvent(applicationContext, "ma",
            1, 0, msg?.taskId?:"", System.currentTimeMillis())
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        Log.e(Config.TAG, "onNotificationMessageClicked -> msg = $msg")
        // Clicks go only to the bridge; no event report is sent for them.
        XsPushBridge.instance.onNotificationMessageClicked(msg)
    }
}
