/*
 * Receives WeChat Pay results. A loading dialog shows while the incoming intent is handed to the
 * SDK. When a pay-type response arrives, its error code and string are sent as a local broadcast
 * for listeners in this process, and then the dialog closes and the activity finishes. Other
 * responses and all requests are only logged, and they leave the activity and dialog open.
 */
package com.ixmeto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import shared.platform.common.util.Logger
import shared.platform.common.widget.LoadingDialog
import shared.platform.wechat.AppConfig

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    val tag=WXPayEntryActivity::class.java.simpleName
    val loadingDialog by lazy {
        LoadingDialog(this)
    }
    val wxApi by lazy {
        WXAPIFactory.createWXAPI(this, AppConfig.appId, false)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog.show()
        wxApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("${tag} onDestroy")
    }

    /**
     * An intent arriving while the activity is alive goes to the SDK the same way as one at
     * creation.
     */
    override fun onNewIntent(intent: Intent) {
        Logger.log("${tag} onNewIntent")
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(request: BaseReq) {
        Logger.log("${tag} onReq")
    }

    override fun onResp(response: BaseResp) {
        Logger.log("${tag} onResp = ")
        Logger.log("${tag} onResp = ${response.errCode}")
        Logger.log("${tag} onResp = ${response.errStr}")

        if (response.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Logger.log("${tag} resultCode = ${response.errCode}")
            val intent = Intent()
            // Receivers must register for this exact action string and read the errcode and errStr
            // extras.
            intent.action="com.ixmeto.action.localBoradcast.wxApyResult"
            intent.putExtra("errcode", response.errCode)
            intent.putExtra("errStr", response.errStr)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

            loadingDialog.dismiss()
            finish()
        }

    }

}
