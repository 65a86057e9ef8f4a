/*
 * Sends push events to Flutter over the method channel named "xs_push_plugin_android".
 * registerMethodChannel must run first, because every other method reads the lateinit handler and
 * channel and throws if they are not set. Each event builds its argument (a plain value or a
 * HashMap) on the calling thread. It then posts invokeMethod to the main looper, since Flutter
 * platform channels must be called on the main thread.
 */
package com.ixmeto.xs_push_plugin

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * 推送桥
 */
class XsPushBridge {

    /**
     * Tied to the main looper, so posted channel calls run on the UI thread whichever thread
     * delivered the push event.
     */
    private lateinit var mainHandler: Handler
    private lateinit var methodChannel: MethodChannel

    /**
     * 注册flutter 方法通道
     */
    fun registerMethodChannel(messenger: BinaryMessenger) {
        methodChannel = MethodChannel(messenger, "xs_push_plugin_android")
        mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * 获取服务进程pid
     */
    fun onReceiveServicePid(pid: Int) {
        mainHandler.post {
            methodChannel.invokeMethod("onReceiveServicePid", pid)
        }
    }

    /**
     * 接收消息数据
     */
    fun onReceiveMessageData(context: Context, msg: GTTransmitMessage?) {
        val log = HashMap<String, Any?>()
        if (msg != null) {
            // The payload bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            log["payload"] = String(msg.payload)
            log["taskId"] = msg.taskId
            log["messageId"] = msg.messageId
            log["payloadId"] = msg.payloadId
            log["appid"] = msg.appid
            log["clientId"] = msg.clientId
            log["pkgName"] = msg.pkgName
        }
        // A null msg still sends an event, with an empty map.
        mainHandler.post {
            methodChannel.invokeMethod("onReceiveMessageData", log)
        }
    }

    /**
     * 获取客户端id
     */
    fun onReceiveClientId(clientid: String) {
        mainHandler.post {
            methodChannel.invokeMethod("onReceiveClientId", clientid)
        }
    }

    /**
     * 在线状态返回
     */
    fun onReceiveOnlineState(online: Boolean) {
        mainHandler.post {
            methodChannel.invokeMethod("onReceiveOnlineState", online)
        }
    }

    /**
     * 发送下行消息执行结果返回
     */
    fun onReceiveCommandResult(cmdMessage: GTCmdMessage?) {
        val log = HashMap<String, Any?>()
        // A null cmdMessage sends a map whose "action" entry is null.
        log["action"] = cmdMessage?.action
        mainHandler.post {
            methodChannel.invokeMethod("onReceiveCommandResult", log)
        }
    }

    /**
     * 通知消息到达
     */
    fun onNotificationMessageArrived(msg: GTNotificationMessage?) {
        val log = HashMap<String, Any?>()
        log["title"] = msg?.title
        log["content"] = msg?.content
        log["messageId"] = msg?.messageId
        log["taskId"] = msg?.taskId
        mainHandler.post {
            methodChannel.invokeMethod("onNotificationMessageArrived", log)
        }
    }

    /**
     * 通知消息被点击
     * @param msgId 消息id
     * @param pushType 推送类型
     */
    fun onNotificationMessageClicked(
        msg: GTNotificationMessage?,
        msgId: Long? = null,
        pushType: Int? = null,
        payload: String? = null
    ) {
        // The fields from msg and the three optional arguments go in one map; any that are null or
        // not passed reach Flutter as null values.
        val log = HashMap<String, Any?>()
        log["title"] = msg?.title
        log["content"] = msg?.content
        log["messageId"] = msg?.messageId
        log["taskId"] = msg?.taskId
        log["msgId"] = msgId
        log["pushType"] = pushType
        log["payload"] = payload
        mainHandler.post {
            methodChannel.invokeMethod("onNotificationMessageClicked", log)
        }
    }

    companion object {
        @JvmStatic
        val instance: XsPushBridge by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            XsPushBridge()
        }
    }
}
