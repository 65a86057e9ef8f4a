/*
 * Decides whether to show the resource-update prompt for a PromptBean and shows it. The decision
 * uses a count stored with SPUtils and keyed on resMd5, under one of three policies: once per
 * launch in a separate store, once per day with a date in the key, or once per resMd5. When the
 * count allows it, showDialog builds the dialog on the main thread. Its OK button hands the
 * project's temp folder to TempActiveOperatorUtil.tempFileAction and then runs the caller's
 * callback.
 */
package com.talderex.lib_offline_res_match.core.util

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.talderex.lib_offline_res_match.R
import com.talderex.lib_offline_res_match.bean.PromptBean
import com.talderex.lib_offline_res_match.consts.PromoteInterval
import com.talderex.lib_offline_res_match.view.CustomMessageDialog
import java.io.File
import java.util.Date
import com.talderex.lib_offline_res_match.consts.CommConst

object ResUpdatePromptPopUtil {

    /**
     * Empties the store used only by the per-restart policy; until it is cleared, a resMd5 already
     * prompted under that policy stays marked in later launches.
     */
    fun clearPromptRecordOnStartup() {
        SPUtils.getInstance("PromptRecordOnStartup").clear()
    }

    /**
     * Each branch reads a count for its key, shows the dialog when the count is 0, then stores
     * count + 1, so a second call with the same key is skipped. The count is written as soon as
     * showDialog schedules the dialog, before it appears and whatever the user taps.
     */
    fun dealWithPromptInterval(it: PromptBean, activity: Activity, callback: () -> Unit) {
        Log.d("talderex_StartUpEvent", "进入弹窗逻辑")
        if (it.interval == PromoteInterval.EVERY_APP_RESTART.value) {
            Log.d("talderex_StartUpEvent", "每次重启生效")
            val keyPairByRestart = it.resMd5 + "_onStartup}"
            val timesRestart =
                SPUtils.getInstance("PromptRecordOnStartup").getInt(keyPairByRestart, 0)
            if (timesRestart == 0) {
                showDialog(it, callback, activity);
                Log.d("talderex_StartUpEvent", "已弹出")
                SPUtils.getInstance("PromptRecordOnStartup").put(keyPairByRestart, timesRestart + 1)
            } else {
                Log.d("talderex_StartUpEvent", "设定为每次重启生效，当前启动已弹出过，不再弹出")
            }

        } else if (it.interval == PromoteInterval.EVERY_DAY_ONE_TIME.value) {
            // The key joins resMd5 with today's date as formatted by ResManifestUtil.sdf2, so on a
            // new day the key is unused and its count reads 0.
            val keyPairByDate = it.resMd5 + "_" + ResManifestUtil.sdf2.format(Date())
            val timesToday = SPUtils.getInstance(CommConst.PROMOTE_TAG).getInt(keyPairByDate, 0)
            Log.d("talderex_StartUpEvent", "每天最多提醒一次")
            if (timesToday == 0) {
                showDialog(it, callback, activity);
                Log.d("talderex_StartUpEvent", "已弹出")
                SPUtils.getInstance(CommConst.PROMOTE_TAG).put(keyPairByDate, timesToday + 1)
            } else {
                Log.d("talderex_StartUpEvent", "设定为一天提醒一次，当天已经提醒过，不再弹出")
            }

        } else if (it.interval == PromoteInterval.ONLY_ONE_TIME_FOR_THIS_VERSION.value) {
            // Keyed on resMd5 alone, so the prompt shows again only for a package with a different
            // resMd5.
            val timesThisVersion = SPUtils.getInstance(CommConst.PROMOTE_TAG).getInt(it.resMd5, 0)
            Log.d("talderex_StartUpEvent", "此版本只提醒一次")
            if (timesThisVersion == 0) {
                showDialog(it, callback, activity);
                Log.d("talderex_StartUpEvent", "已弹出")
                SPUtils.getInstance(CommConst.PROMOTE_TAG).put(it.resMd5, timesThisVersion + 1)
            } else {
                Log.d("talderex_StartUpEvent", "设定为此版本只提醒一次，不再提醒")
            }

        } else {
            TalderexLogUtil.logStartUpEvent("promptInterval 为其他异常值" + it.interval)
        }
    }

    private fun showDialog(
        data: PromptBean, callback: () -> Unit, activity: Activity
    ) {
        // Posting to the main looper with a 500 ms delay builds the views on the UI thread,
        // whichever thread called dealWithPromptInterval.
        Handler(Looper.getMainLooper()).postDelayed(Runnable {
            val layout =
                LayoutInflater.from(activity).inflate(R.layout.res_update_prompt, null, false)
            val alertDialog = CustomMessageDialog(activity, layout, R.style.CommDialog)
            layout.findViewById<TextView>(R.id.tv_change_log).text = data.message
            val tvCancel = layout.findViewById<View>(R.id.tv_cancel)
            tvCancel.setOnClickListener { alertDialog.dismiss() }
            val tvOk = layout.findViewById<View>(R.id.tv_ok)
            // OK applies the project's temp folder and calls callback only when that folder exists
            // as a directory; either way the dialog is dismissed.
            tvOk.setOnClickListener {
                val tempDir = OfflinePkgSaveSpUtil.tempDir + "/" + data.projectName
                val file = File(tempDir)
                if (file.exists() && file.isDirectory) {
                    TempActiveOperatorUtil.tempFileAction(file)
                    callback()
                }
                alertDialog.dismiss()
            }
            alertDialog.setCancelable(true)
            alertDialog.show()
        }, 500L)
    }
}
