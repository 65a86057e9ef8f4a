/*
 * Builds flat parameter maps from Config values and call arguments, then sends each map to a
 * Config endpoint through HttpUtils.postInSilence, and returns nothing to the caller. init reports
 * the device profile once a client id is known, and reportMessageEvent reports a per-message
 * action. bindUser and unbindUser send the user triple, while bindAlias sends credentials as
 * headers with a one-element data_list body. bindUser also writes its arguments into
 * Config.AppInfo before posting, so later reads of those fields see the bound user.
 */
package com.ixmeto.xs_push_plugin.vendor

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.ixmeto.xs_push_plugin.Config
import com.ixmeto.xs_push_plugin.util.HttpUtils
import com.ixmeto.xs_push_plugin.util.LogUtil
import com.ixmeto.xs_push_plugin.util.NotificationUtil

object UserConnectEngine {

    fun init(context: Context?, clientId: String) {
        val params: MutableMap<String, Any> = HashMap()
        params["deviceId"] = Config.deviceId
        params["pushAppId"] = Config.AppInfo.appId
        params["platform"] = "android"
        // A blank clientId leaves the key out entirely rather than sending an empty value.
        if (clientId.isNotBlank()) {
            params["clientId"] = clientId
        }
        params["mfToken"] = "unknow"
        params["mf"] = Build.BRAND
        params["model"] = Build.MODEL
        // notifySwitch is present only on SDK 19 or newer; older devices send the map without that
        // key.
        if (Build.VERSION.SDK_INT >= 19) {
            params["notifySwitch"] =
                if (NotificationUtil.isNotificationEnable(context)) "on" else "off"
        }
        params["appVersion"] = Config.AppInfo.appVersion
        // Sent as the numeric API level in string form, e.g. "29", not the release name.
        params["osVersion"] = Build.VERSION.SDK_INT.toString()
        HttpUtils.postInSilence(Config.REPORT_DEVICE, params)
    }

    fun reportMessageEvent(context: Context, action: String, pushType: Int, msgId: Long, taskId: String, timestamp: Long) {
        val params: MutableMap<String, Any> = HashMap()
        params["action"] = action
        // Falls back to the system ANDROID_ID lookup whenever Config.deviceId is blank, so the
        // event still carries an identifier.
        val deviceId = if (Config.deviceId.isBlank()) Settings.System.getString(
            context.contentResolver,
            Settings.Secure.ANDROID_ID) else Config.deviceId
        params["deviceId"] = deviceId
        params["taskId"] = taskId
        params["msgId"] = msgId
        params["timestamp"] = timestamp
        params["pushType"] = pushType
        HttpUtils.postInSilence(Config.REPORT_MESSAGE_EVENT, params)
    }

    fun bindUser(userId: String?, bizType: String?, token: String?) {
        // Any null argument aborts with a log and no request, and Config.AppInfo is left
        // untouched.
        if (userId == null || bizType == null || token == null) {
            LogUtil.e("bindUser: userId，bizType，token cannot be null!!!")
            return
        }
        // Saved before posting, so they are kept whatever the request's outcome.
        Config.AppInfo.userId = userId
        Config.AppInfo.bizType = bizType
        Config.AppInfo.token = token

        val params: MutableMap<String, Any> = HashMap()
        params["deviceId"] = Config.deviceId
        params["pushAppId"] = Config.AppInfo.appId
        params["userId"] = userId
        params["bizType"] = bizType
        params["token"] = token
        HttpUtils.postInSilence(Config.REPORT_DEVICE_BIND, params)
    }

    fun bindAlias(cid: String?, alias: String?) {
        if (cid == null || alias == null) {
            LogUtil.e("bindUser: userId，bizType，token cannot be null!!!")
            return
        }
        LogUtil.e("绑定别名，cid = $cid, alias = $alias")

        // Unlike the other reports, this request carries the app's credentials as headers instead
        // of in the body.
        val headers: MutableMap<String, String> = HashMap()
        headers["AppID"] = Config.AppInfo.appID
        headers["AppKey"] = Config.AppInfo.appKey
        headers["MasterSecret"] = Config.AppInfo.masterSecret

        val info: MutableMap<String, String> = HashMap()
        info["cid"] = cid
        info["alias"] = alias

        // The body wraps the single cid/alias pair in a list, giving the shape {data_list: [{cid,
        // alias}]}.
        val data = ArrayList<Any>()
        data.add(info)

        val params: MutableMap<String, Any> = HashMap()
        params["data_list"] = data
        HttpUtils.postInSilence(Config.BIND_ALIAS, headers, params)
    }

    fun unbindUser(userId: String?, bizType: String?, token: String?) {
        if (userId == null || bizType == null || token == null) {
            LogUtil.e("unbindUser: userId，bizType，token cannot be null!!!")
            return
        }
        // Same body shape as bindUser but sent to the unbind endpoint; the user fields stored in
        // Config.AppInfo are not cleared here.
        val params: MutableMap<String, Any> = HashMap()
        params["deviceId"] = Config.deviceId
        params["pushAppId"] = Config.AppInfo.appId
        params["userId"] = userId
        params["bizType"] = bizType
        params["token"] = token
        HttpUtils.postInSilence(Config.REPORT_DEVICE_UNBIND, params)
    }
}
