/*
 * Holds the push settings as a singleton: the app identity fields set during startup, a base URL
 * that the report endpoints are built from, and the device id. Each report URL has a getter that
 * joins BASE_URL and its path on every read, so changing BASE_URL changes all of them at once.
 */
package com.ixmeto.xs_push_plugin

import android.content.Context
import android.provider.Settings

object Config {

    const val TAG = "XS_PUSH_TAG"

    object AppInfo {
        /**
         * These are lateinit, so reading one before it is set throws
         * UninitializedPropertyAccessException; XsPush.init sets appId and appVersion.
         */
        lateinit var appId: String
        lateinit var appVersion: String
        lateinit var userId: String
        lateinit var token: String
        lateinit var appKey: String
        lateinit var masterSecret: String
        var alias: String = ""
        lateinit var appID: String
        lateinit var bizType: String
    }

    private const val BASE_URL_UAT = "http://203.0.113.10:80/im/"

    var BASE_URL = "http://msgbox.example/"

    var REPORT_DEVICE = ""
        get() = BASE_URL + "report/device"
    var REPORT_DEVICE_BIND = ""
        get() = BASE_URL + "report/device/bind"
    var REPORT_MESSAGE_EVENT = ""
        get() = BASE_URL + "report/message/event"

    //解绑用户id与设备id
    var REPORT_DEVICE_UNBIND = ""
        get() = BASE_URL + "report/device/unbind"

    var BIND_ALIAS = "http://203.0.113.11:3009/api/getui/setUserAlias"

    //设备id
    var deviceId = ""

    //初始化设备id
    fun initDeviceId(context: Context) {
        // The id is fetched only while it is blank, so later calls keep the first value.
        if (deviceId.isBlank()) {
            deviceId =
                Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }

    //重置域名
    fun reset() {
        REPORT_DEVICE = BASE_URL + "report/device"
        REPORT_DEVICE_BIND = BASE_URL + "report/device/bind"
        REPORT_MESSAGE_EVENT = BASE_URL + "report/message/event"
        REPORT_DEVICE_UNBIND = BASE_URL + "report/device/unbind"
    }


}
