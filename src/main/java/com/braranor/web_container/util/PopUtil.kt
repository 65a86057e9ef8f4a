/*
 * Shows native AlertDialogs for JavaScript alert, confirm and prompt requests from the Tencent X5
 * web view and settles the matching JsResult from the button pressed. Each dialog is
 * non-cancelable, so the result is settled only through a button. If the activity is null,
 * finishing or destroyed, each method returns without showing anything and leaves the result
 * unsettled.
 */
package com.braranor.web_container.util

import android.app.Activity
import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.tencent.smtt.export.external.interfaces.JsPromptResult
import com.tencent.smtt.export.external.interfaces.JsResult

object PopUtil {

    /**
     * Returns true when the activity cannot host a dialog, so callers treat true as "skip".
     */
    private fun check(activity: Activity?): Boolean {
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return true
        }
        return false
    }

    fun doAlertPop(activity: Activity?, message: String?, result: JsResult) {

        if (check(activity)) return

        // The !! cannot fail, because check has already returned for a null activity.
        AlertDialog.Builder(activity!!)
            .setTitle("")
            .setMessage(message)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                // The alert has only this button, so confirm is the only way its result is
                // settled.
                override fun onClick(dialog: DialogInterface, which: Int) {
                    result.confirm()
                }
            })

            .setCancelable(false)
            .create()
            .show()
    }

    fun doConfirmPop(activity: Activity?, message: String?, result: JsResult) {

        if (check(activity)) return

        // The positive button maps to confirm and the negative one to cancel.
        AlertDialog.Builder(activity!!)
            .setTitle("")
            .setMessage(message)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    result.confirm()
                }
            })
            .setNegativeButton("取消",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        result.cancel()
                    }
                })
            .setCancelable(false)
            .create()
            .show()
    }

    fun doPromptPop(activity: Activity?, message: String?, result: JsPromptResult) {
        if (check(activity)) return

        // The EditText starts empty, and the message is shown as the dialog text, not as a default
        // value.
        val text = EditText(activity!!)

        AlertDialog.Builder(activity)
            .setTitle("")
            .setMessage(message)
            .setView(text)
            .setPositiveButton("确定", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // The typed text, including an empty string, is read only when the positive
                    // button is pressed and becomes the prompt's value.
                    result.confirm(text.text.toString())
                }
            })
            .setNegativeButton("取消",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        result.cancel()
                    }
                })
            .setCancelable(false)
            .create()
            .show()
    }
}
