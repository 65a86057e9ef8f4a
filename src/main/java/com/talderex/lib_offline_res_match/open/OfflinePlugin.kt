/*
 * Sets up the offline resource library in one call. init stores the context and app-name supplier,
 * configures the file downloader with 15-second timeouts, picks a server base address from the
 * environment, passes the environment name to the package-storage helper, and registers a startup
 * hook that requests a resource update. requestResUpdate starts the same update on demand and
 * forwards its success flag and description to the caller.
 */
package com.talderex.lib_offline_res_match.open

import android.app.Application
import android.content.Context

import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.talderex.lib_offline_res_match.context.ContextDep
import com.talderex.lib_offline_res_match.core.controller.ResUpdateController
import com.talderex.lib_offline_res_match.core.controller.StartUpEventController
import com.talderex.lib_offline_res_match.core.util.HtmlFileRebuildUtil
import com.talderex.lib_offline_res_match.core.util.OfflinePkgSaveSpUtil
import com.talderex.lib_offline_res_match.core.util.OfflineUpdateHttpUtil
import com.talderex.lib_offline_res_match.util.MimeTypeMapUtil

object OfflinePlugin {
    fun init(
        context: Context,
        env: Env,
        appNameFunc: ()->String,
        callbackWhenOfflineUpdateFinished:(success: Boolean, desc: String)->Unit,
    ) {
        ContextDep.init(context)

        ResUpdateController.initAppPackageNameFunc(appNameFunc)

        // The downloader takes the application of the passed context, so no activity needs to be
        // showing.
        FileDownloader.setupOnApplicationOnCreate(context.applicationContext as Application)
            .connectionCreator(FileDownloadUrlConnection.Creator(
                FileDownloadUrlConnection.Configuration()
                    .connectTimeout(15_000)
                    .readTimeout(15_000)
            ))
            .commit()

        // The address is chosen inside a lambda from env.value. CUSTOM matches no branch, so it
        // falls to else and gets the release address, the same as RELEASE.
        OfflineUpdateHttpUtil.init {
            when(env.value) {
                Env.RELEASE.value -> "https://release.offline-res.example"
                Env.UAT.value -> "https://uat.offline-res.example"
                Env.DEV.value -> "http://172.16.8.180:3008"
                else -> "https://release.offline-res.example"
            }
        }
        OfflinePkgSaveSpUtil.init { env.value }

        HtmlFileRebuildUtil.init(
            {
                ""
            },
            {
                ""
            }
        )

        // The update runs later, in the startup callback, not during init; its result reaches
        // callbackWhenOfflineUpdateFinished unchanged.
        StartUpEventController.regOnStartup {
            ResUpdateController.requestNetResViaFlutter { success, resString ->
                callbackWhenOfflineUpdateFinished(success, resString)
            }
        }
    }

    /**
     * This is the same request as the startup hook, for refreshing at any other time.
     */
    fun requestResUpdate(callbackWhenOfflineUpdateFinished:(success: Boolean, desc: String)->Unit) {
        ResUpdateController.requestNetResViaFlutter { success, resString ->
            callbackWhenOfflineUpdateFinished(success, resString)
        }
    }

    fun addFilterRule(fileExtWithDot: String, mimeType: String) {
        MimeTypeMapUtil.addRule(fileExtWithDot, mimeType)
    }

    /**
     * value is the string that the base-address choice compares and that the package-storage
     * helper receives.
     */
    enum class Env(val value: String) {
        //正式环境
        RELEASE("release"),
        //验收环境
        UAT("uat"),
        //开发环境
        DEV("dev"),
        //自定义
        CUSTOM("custom"),
    }
}
