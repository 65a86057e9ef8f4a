/*
 * Runs a fingerprint check on the current top activity and reports the outcome back to the web
 * page fragment. The builder gets black fingerprint and cancel-text colours, Android P mode off
 * and the password option hidden, then a callback covering six outcomes is attached before build.
 */
package com.braranor.web_container.core

import android.graphics.Color
import android.util.Log
import com.blankj.utilcode.util.ActivityUtils
import com.hailong.biometricprompt.fingerprint.FingerprintCallback
import com.hailong.biometricprompt.fingerprint.FingerprintVerifyManager
import com.braranor.web_container.bean.JsCallJavaDataFormat

class BiologicalAuthenticationTask(
    private val fragment: WebPageFragment,
    private val data: JsCallJavaDataFormat,
) : Runnable {
    override fun run() {
        // The activity is looked up when run executes, not when the task is created.
        val builder = FingerprintVerifyManager.Builder(ActivityUtils.getTopActivity())
        builder.fingerprintColor(Color.BLACK)
        builder.cancelTextColor(Color.BLACK)
        builder.enableAndroidP(false)
        builder.usepwdVisible(false)
        // Each outcome logs its own name and forwards that name with the original request data,
        // e.g. cancelling sends "onCancel".
        builder.callback(object : FingerprintCallback {
            override fun onFailed() {
                Log.d("biological", "onFailed")
                fragment.postBiologicalAuthenticationResult(data, "onFailed")
            }

            override fun onCancel() {
                Log.d("biological", "onCancel")
                fragment.postBiologicalAuthenticationResult(data, "onCancel")
            }

            override fun onSucceeded() {
                Log.d("biological", "onSucceeded")
                fragment.postBiologicalAuthenticationResult(data, "onSucceeded")
            }

            override fun onUsepwd() {
                Log.d("biological", "onUsepwd")
                fragment.postBiologicalAuthenticationResult(data, "onUsepwd")
            }

            override fun onNoneEnrolled() {
                Log.d("biological", "onNoneEnrolled")
                fragment.postBiologicalAuthenticationResult(data, "onNoneEnrolled")
            }

            override fun onHwUnavailable() {
                Log.d("biological", "onHwUnavailable")
                fragment.postBiologicalAuthenticationResult(data, "onHwUnavailable")
            }
        }).build()
    }
}
