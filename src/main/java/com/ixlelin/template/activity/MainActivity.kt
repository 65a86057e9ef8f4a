/*
 * Configures and opens the "main" mini program. Before calling the superclass's onCreate, it reads
 * the offlineLoadType manifest meta-data to choose a load mode, then writes that mode and the
 * other mini program extras onto its own intent. Because this happens first, the extras are
 * already present when MiniProgramActivity's onCreate runs. A full-screen PlaceholderView is then
 * added, and its callback runs initActivity and launches the module.
 */
package com.ixlelin.template.activity

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.ixmeto.offlinemodule.LoadMode
import com.ixmeto.webview.activity.MiniProgramActivity
import app.common.webview.model.OfflineMode
import shared.platform.startup.launch.LaunchMode
import shared.platform.startup.launch.ModuleLauncher
import shared.support.launch.LaunchCallback
import shared.web.ui.view.PlaceholderView

class MainActivity : MiniProgramActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val packageManager = applicationContext.packageManager
        val applicationInfo =
            packageManager.getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
        val bundle = applicationInfo.metaData
        // metaData is null when the manifest declares no meta-data, so this line needs at least
        // one entry; a missing offlineLoadType key gives an empty string.
        val resultStr = bundle.get("offlineLoadType")?.toString() ?: ""
        // Only "local" selects local-first; "remote", any other value or an empty string all give
        // remote-first.
        if (resultStr == "remote") {
            intent.putExtra(EXTRA_MINI_PROGRAM_OFFLINE_LOAD_TYPE, LoadMode.REMOTE_FIRST) // 优先加载线上
        } else if (resultStr == "local") {
            intent.putExtra(EXTRA_MINI_PROGRAM_OFFLINE_LOAD_TYPE, LoadMode.LOCAL_FIRST)
        } else {
            intent.putExtra(EXTRA_MINI_PROGRAM_OFFLINE_LOAD_TYPE, LoadMode.REMOTE_FIRST) // 优先加载线上
        }

        intent.putExtra(EXTRA_MINI_PROGRAM_MODULE_ID, "main") // module id
        intent.putExtra(EXTRA_MINI_PROGRAM_OFFLINE_MODE, OfflineMode.OFFLINE) // 离线开关
        intent.putExtra(EXTRA_MINI_PROGRAM_BACK_TO_DESK, true)
        intent.putExtra(EXTRA_MINI_PROGRAM_SHOW_TOOL_BAR, false) // 是否允许显示title
        val data = getIntent().data
        data?.let {
            val query = data.query
            Log.e("MainActivity getIntentData", "query: ${query}")
            query?.let { intent.putExtra(EXTRA_MINI_PROGRAM_PATH, "?$it") } // 小程序路径
        }
        restored = true
        super.onCreate(savedInstanceState)
        addContentView(
            PlaceholderView(this) {
                super.initActivity()
                ModuleLauncher.launch(
                    this,
                    applicationContext.packageName,
                    LaunchCallback(),
                    mode = LaunchMode.GRAPE,
                    fromSoftStart = false
                )


            },
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }
}
