/*
 * Restarts the main screen from an incoming link: after WebViewPool is released and its cache
 * cleared, this activity and those below it in the task that share its affinity are finished, and
 * MainActivity is started with the same intent data.
 */
package com.ixlelin.template.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import shared.platform.common.util.result.startForResult
import shared.platform.miniapp.AppState
import app.common.webview.util.WebViewPool

class BlankActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //清空已打开界面
        val appState = AppState.instance
        WebViewPool.release(this)
        System.gc()
        WebViewPool.clearWebViewCache(this)

        val scheme = getIntent().data

        scheme?.let {
            Log.e("BlankActivity printIntentData", "url: $it")
        } ?: Log.e("BlankActivity printIntentData", "null")
        finishAffinity()
        val intent = Intent().apply {
            setClass(this@BlankActivity, MainActivity::class.java)
            // Passing the data on lets MainActivity turn its query into the mini program path.
            data = getIntent().data
        }
        startForResult(intent, 999)
            .subscribe()

    }
}
