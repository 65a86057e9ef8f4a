package com.ixmeto.webview.lifecycle

import android.app.Activity
import android.content.Intent

/**
 * How the SDK opens a web page from a running activity (XSWebSDKInstaller starts it).
 */
interface XSWebViewCallback {
    /**
     * Starts the page that intent describes from the given running activity.
     */
    fun openWebViewActivity(activity: Activity, intent: Intent)
}
