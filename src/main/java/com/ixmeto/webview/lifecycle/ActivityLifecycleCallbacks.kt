package com.ixmeto.webview.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Registered by XSWebSDKInstaller for the whole process; holds the callback that opens web pages.
 * Nothing in this version asks it to open one, so the callbacks only follow the activities.
 */
class ActivityLifecycleCallbacks {

    /**
     * Null until set; nothing in this class reads it.
     */
    var xsWebViewCallback: XSWebViewCallback? = null

    /**
     * A new object each call: unregistering needs the very instance that was registered.
     */
    fun getXSActivityLifecycleCallbacks(): Application.ActivityLifecycleCallbacks =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
}
