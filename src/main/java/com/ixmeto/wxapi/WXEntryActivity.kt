/*
 * Receives callbacks from the WeChat app: each intent, whether at creation or delivered again, is
 * passed to the SDK API built from AppConfig.appId, and the activity closes as soon as any request
 * or response arrives.
 */
package com.ixmeto.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import shared.platform.wechat.AppConfig

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    val wxApi by lazy {
        WXAPIFactory.createWXAPI(this, AppConfig.appId, false)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newly delivered intent.
        setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(request: BaseReq?) {
        finish()
    }

    override fun onResp(response: BaseResp?) {
        finish()
    }

}
