/*
 * Starts the push SDKs once for each XsPush object. init stores the app id and version in
 * Config.AppInfo and starts the Getui PushManager. It then picks a vendor channel from the ROM
 * that RomUtil detects. The when checks MIUI, then OPPO, then vivo, and runs only the first match,
 * so any other ROM gets Getui alone. The init flag is set only at the end, so a null argument, or
 * an exception before that point, leaves it false and a later call can try again. The shared
 * object is the companion's lazily built instance.
 */
package com.ixmeto.xs_push_plugin

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import com.igexin.sdk.PushManager
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient
import com.ixmeto.xs_push_plugin.util.LogUtil
import com.ixmeto.xs_push_plugin.util.RomUtil

class XsPush {
    private var init = false
    fun hasInit(): Boolean {
        return init
    }

    fun init(
        context: Context,
        pushAppId: String?,
        appVersion: String?,
        xiaoMiAppId: String?,
        xiaoMiAppKey: String?
    ) {
        // A repeat call returns before touching Config or any SDK.
        if (hasInit()) {
            LogUtil.e("push sdk is already init")
            return
        }
        // Both values are needed because they go into lateinit fields of Config.AppInfo.
        if (pushAppId == null || appVersion == null) {
            LogUtil.e("pushAppId and appVersion cannot be null!!!")
            return
        }
        Config.AppInfo.appId = pushAppId
        Config.AppInfo.appVersion = appVersion

        //初始化个推
        PushManager.getInstance().initialize(context)

        //根据用户手机是小米、oppo、vivo等这些国产手机，启用国产手机推送通道
        when {
            RomUtil.isMiui() -> configXiaoMiPush(context, xiaoMiAppId, xiaoMiAppKey)
            RomUtil.isOppo() -> configOppoPush(context)
            RomUtil.isVivo() -> configVivoPush(context)
        }

        init = true
    }

    private fun configVivoPush(context: Context) {
        //初始化推送注册
        PushClient.getInstance(context).initialize()

        // The listener only logs the state code it gets and the current regId.
        PushClient.getInstance(context).turnOnPush(object : IPushActionListener {
            override fun onStateChanged(state: Int) {
                LogUtil.e("vivo push init : " + state + "; regId:" + PushClient.getInstance(context).regId)
            }
        })

        LogUtil.e("PushClient.getInstance(context).isSupport : " + PushClient.getInstance(context).isSupport)
    }

    //获取小米regId
    private fun configXiaoMiPush(context: Context?, appId: String?, appKey: String?) {

        // An exception from getRegId is caught and logged, so it does not stop init from
        // finishing.
        try {
            LogUtil.d("获取小米regId成功，regId = ${MiPushClient.getRegId(context)}")
        } catch (e: Exception) {
            LogUtil.e("获取小米regId失败,e = ${e.message}")
            e.printStackTrace()
        }

    }

    private fun shouldInit(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = context.applicationInfo.processName
        val myPid = Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

    private fun configOppoPush(context: Context) {
    }

    companion object {
        @JvmStatic
        val instance: XsPush by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            XsPush()
        }
    }
}
