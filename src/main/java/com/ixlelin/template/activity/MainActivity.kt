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
        val resultStr = bundle.get("offlineLoadType")?.toString() ?: ""
        if (resultStr == "remote") {
            intent.putExtra("key_mini_app_offline_load_type", LoadMode.REMOTE_FIRST) // 优先加载线上
        } else if (resultStr == "local") {
            intent.putExtra("key_mini_app_offline_load_type", LoadMode.LOCAL_FIRST)
        } else {
            intent.putExtra("key_mini_app_offline_load_type", LoadMode.REMOTE_FIRST) // 优先加载线上
        }

        intent.putExtra("key_mini_app_module_id", "main") // module id
        intent.putExtra("key_mini_app_offline_mode", OfflineMode.OFFLINE) // 离线开关
        intent.putExtra("key_mini_app_back_to_desk", true)
        intent.putExtra("key_mini_app_show_tool_bar", false) // 是否允许显示title
        val data = getIntent().data
        data?.let {
            val query = data.query
            Log.e("MainActivity getIntentData", "query: ${query}")
            query?.let { intent.putExtra("key_mini_app_path", "?$it") } // 小程序路径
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
